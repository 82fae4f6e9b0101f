/*
 * Binds word-study cards to a RecyclerView: each row shows the word, symbol and meaning, a
 * thumbnail loaded from Config.WORDS_IMAGE_PATH and a play button for a sound file under
 * Config.WORDS_SOUND_PATH. Edit mode, switched by editStatus, slides in a checkbox per row, marks
 * rows recorded as pushed in per-device SharedPreferences, and counts checks to tell the
 * StudyFragment whether every row is chosen. Playback state in currentPlayingPosition and
 * isRecordPlaying is shared by the click handler, the completion listener and stopPlaying, and
 * each change is redrawn through notifyItemChanged. Thumbnails are cached by position in bmMap
 * until cleanBimapMap is called.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;

import com.example.kidproject.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zxing.view.MessageWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.activity.BearApplication;
import linktop.bw.fragment.StudyFragment;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.objects.StudyBean;
import utils.viewholders.BaseViewHolder;
import utils.viewholders.StudyViewHolder;

@SuppressLint("UseSparseArrays")
public class StudyAdapter extends RecyclerView.Adapter<StudyViewHolder>
{
	private ArrayList<StudyBean> list;
	private BaseViewHolder.RecyclerItemClickListener mItemClickListener;
	private boolean isEdit;
	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Keyed by adapter position rather than by bean, so entries keep matching positions until
	 * cleanBimapMap empties the map.
	 */
	private HashMap<Integer, Bitmap> bmMap = new HashMap<Integer, Bitmap>();
	private boolean isRecordPlaying;
	/**
	 * Position whose sound is playing, or -1 when none; onBindViewHolder uses it to pick the
	 * animated icon.
	 */
	private int currentPlayingPosition = -1;
	private TranslateAnimation ta;
	/**
	 * True only for the 200 ms after editStatus, so only rows bound in that window play the
	 * slide-in animation.
	 */
	private boolean needAnim;
	private StudyFragment fragment;
	/**
	 * Number of checks made through row checkboxes since the last editStatus call, compared with
	 * listSize to decide whether all rows are chosen.
	 */
	int itemChoiceIndex = 0;
	/**
	 * Last size reported by getItemCount; it keeps its previous value while list is null.
	 */
	private int listSize;
	public StudyAdapter(StudyFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Resets the choice count, switches edit mode and rebinds every row; the slide animation
	 * starts one full own width to the right and ends in place over 300 ms, and is built once and
	 * reused.
	 */
	public void editStatus(boolean i)
	{
		itemChoiceIndex = 0;
		isEdit = i;
		needAnim = true;
		if (ta == null)
		{
			ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
					1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.000f);
			ta.setDuration(300);

		}
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				needAnim= false;
			}
		}, 200);
		notifyDataSetChanged();
			
	}

	/**
	 * With rangeChanged, listSize still holds the size last returned by getItemCount, so the range
	 * notified is the count shown before this list was set.
	 */
	public void setList(ArrayList<StudyBean> beanList, boolean rangeChanged)
	{

		this.list = beanList;
		if (rangeChanged)
		{
			notifyItemRangeChanged(0, listSize);
		} else
		{
			notifyDataSetChanged();
		}
	}

	public int getItemCount()
	{
		if (list != null)
		{
			listSize = list.size();
		}
		return listSize;
	}

	@Override
	public void onBindViewHolder(final StudyViewHolder vh, final int position)
	{
		final StudyBean bean = list.get(position);
		if (isEdit)
		{
			showAnimation(vh);
			setSelectItem(vh.cbChoice, bean);
			// mContext is set in onCreateViewHolder, which RecyclerView calls before any bind, so
			// it is available here.
			if (sp == null)
			{
				sp = mContext.getSharedPreferences("wordsInfo_"
						+ BearApplication.deviceId, Context.MODE_PRIVATE);
			}

			// Each word's pushed flag is stored under "pushed_" plus its id.
			boolean isPushed = sp.getBoolean("pushed_" + bean.getId(), false);
			if (isPushed)
			{
				vh.tvPushed.setText("已推送");
			} else
			{
				vh.tvPushed.setText("");
			}
		} else
		{
			vh.cbChoice.setVisibility(View.GONE);
			vh.tvPushed.setText(" ");
			// Clearing the listener stops a recycled holder from toggling the bean it showed in
			// edit mode.
			vh.cbChoice.setOnClickListener(null);
		}
		vh.tvWord.setText(bean.getEngWord());
		vh.tvSymbol.setText(bean.getSymbol());
		vh.tvMeans.setText(bean.getChsMeans());
		doShowImage(vh, position, bean.getThumb_fn());
		doClickRecord(vh, position, bean.getSound_fn());
	}

	@Override
	public StudyViewHolder onCreateViewHolder(ViewGroup vg, int arg1)
	{

		if (mContext == null)
		{
			mContext = vg.getContext();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_study, vg, false);
		StudyViewHolder viewHolder = new StudyViewHolder(view,
				mItemClickListener, null);
		return viewHolder;
	}

	/**
	 * Only the row at currentPlayingPosition gets a freshly started animated icon; every other row
	 * shows the static icon. The click handler plays the file only if it exists, first releasing
	 * any playing sound and redrawing that row, then marks and redraws the new row; completion
	 * releases the player and clears the state. The position used is the one captured at bind
	 * time.
	 */
	private void doClickRecord(StudyViewHolder vh, final int position,
			final String fn)
	{
		MessageWindow.stopRecordAnim();
		if (currentPlayingPosition == position)
		{
			AnimationDrawable animRcord = (AnimationDrawable) mContext
					.getResources().getDrawable(R.drawable.anim_record_play);
			vh.ivRecord.setImageDrawable(animRcord);
			animRcord.start();
		} else
		{
			vh.ivRecord.setImageResource(R.drawable.record_play_2);
		}

		vh.ivRecord.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String path = Config.WORDS_SOUND_PATH + fn;
				File file = new File(path);
				if (file.exists())
				{
					if (isRecordPlaying)
					{
						AudioUtils.newIntance().MediaplayerRelease();
						int stopPosition = currentPlayingPosition;
						currentPlayingPosition = -1;
						notifyItemChanged(stopPosition);
					}
					isRecordPlaying = true;
					MessageWindow.stopRecordAnim();
					AudioUtils.newIntance().playAudio(mContext, path);
					currentPlayingPosition = position;
					notifyItemChanged(position);
					AudioUtils.mediaplayer().setOnCompletionListener(
							new MediaPlayer.OnCompletionListener()
							{

								@Override
								public void onCompletion(MediaPlayer mp)
								{
									mp.release();
									isRecordPlaying = false;
									currentPlayingPosition = -1;
									notifyItemChanged(position);
								}
							});
				}
			}
		});
	}

	/**
	 * Uses the cached bitmap for this position when present; otherwise loads the file
	 * asynchronously and caches the result. When the file is missing, the image and the progress
	 * bar are left as they are.
	 */
	private void doShowImage(final StudyViewHolder vh, final int position,
			final String thnmb_fn)
	{
		final File file = new File(Config.WORDS_IMAGE_PATH + thnmb_fn);
		if (file.exists())
		{
			Bitmap bitmap = bmMap.get(position);

			if (bitmap == null)
			{
				ImageLoader.getInstance().loadImage(
						"file://" + file.getAbsolutePath(),
						new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage)
							{
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// The holder may have been recycled for another row while loading,
								// so the image is applied only if it still sits at the same
								// position; the bitmap is cached either way.
								if (vh.getAdapterPosition() == position)
								{
									vh.ivLearnImage.setImageBitmap(loadedImage);
								}
								bmMap.put(position, loadedImage);
							}
						});
			} else
			{
				vh.ivLearnImage.setImageBitmap(bitmap);
			}
			// The progress bar is hidden as soon as the file exists, before an asynchronous load
			// finishes.
			vh.pbImgLoading.setVisibility(View.GONE);
		}
	}

	private void showAnimation(final StudyViewHolder vh)
	{
		if (needAnim)
		{
			vh.cbChoice.startAnimation(ta);
		}
		vh.cbChoice.setVisibility(View.VISIBLE);
		vh.tvPushed.setText(" ");
	}

	/**
	 * Each click copies the checkbox state into the bean and moves the count; for example with
	 * three rows, checking all three gives 3 == 3 and reports all chosen, and unchecking one gives
	 * 2 and reports not all chosen.
	 */
	private void setSelectItem(final CheckBox cb, final StudyBean bean)
	{
		boolean isChoice = bean.isChoice();
		cb.setChecked(isChoice);
		/**
		 * 设置卡片选中状态，全部选中时通知 fragment
		 */
		cb.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean isChecked = cb.isChecked();
				bean.setChoice(isChecked);
				if (isChecked)
				{
					itemChoiceIndex++;
				} else
				{
					itemChoiceIndex--;
				}
				if (itemChoiceIndex == listSize)
				{
					fragment.setAllChoice(true);
				} else
				{
					fragment.setAllChoice(false);
				}
			}
		});

	}

	public void setOnItemClickListener(
			BaseViewHolder.RecyclerItemClickListener listener)
	{
		this.mItemClickListener = listener;
	}

	public void cleanBimapMap()
	{
		bmMap.clear();
	}

	public boolean isEdit()
	{
		return isEdit;
	}

	/**
	 * The release flag decides whether the shared player is released here; either way the state is
	 * reset and the playing row is redrawn with the static icon.
	 */
	public void stopPlaying(boolean release)
	{
		if (currentPlayingPosition != -1)
		{
			if (release)
			{
				AudioUtils.newIntance().MediaplayerRelease();
			}
			int playingposition = currentPlayingPosition;
			currentPlayingPosition = -1;
			isRecordPlaying = false;
			notifyItemChanged(playingposition);
		}
	}

}
