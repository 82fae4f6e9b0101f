/*
 * Shows one word's text, meaning, phonetic symbol and image, and plays its sound file. The owning
 * bean and whether to animate come in through the constructor. On the first onStart with
 * animation, the texts and button are hidden, then revealed one by one by a runnable that reposts
 * itself and counts with the field i. The image and sound are read only from local files. Playback
 * animates the record button, which returns to its static icon when the sound completes or
 * stopAnim is called.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.kidproject.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.view.MessageWindow;

import java.io.File;

import linktop.bw.activity.WordsActivity;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.objects.StudyBean;

/**
 * 该类为每个单词的详细信息展示类
 *
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" }) public class WordsFragment extends BaseFragment implements View.OnClickListener {
	
	private ProgressBar pbProgress;	 //加载过程中等待小球
	private TextView tvWord,tvMean,tvSymbol; //单词，意义，音标
	private ImageView wordImage;	 //单词对应的图片
	private StudyBean bean;			 //数据初始化对象 
	private ImageButton ibRecord;	 //播放录音
	private boolean showAnim; 		//是否需要显示动画
	private AnimationDrawable mAnimRecord;


	public WordsFragment(StudyBean bean,boolean showAnim) {
		this.bean = bean;
		this.showAnim = showAnim;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_words, container, false);
		
		pbProgress = (ProgressBar) inflate.findViewById(R.id.mProgress);
		wordImage = (ImageView) inflate.findViewById(R.id.iv_word_image);
		tvWord = (TextView) inflate.findViewById(R.id.tv_word);
		tvMean = (TextView) inflate.findViewById(R.id.tv_mean);
		tvSymbol = (TextView) inflate.findViewById(R.id.tv_symbol);
		ibRecord = (ImageButton) inflate.findViewById(R.id.ib_word_record);

		// Uses a bundled font so the phonetic symbols can be shown.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/CharisSILR.ttf");
		tvSymbol.setTypeface(typeface);
		
		
		
		
		ibRecord.setOnClickListener(this);
		wordImage.setOnClickListener(this);
		
		// The static WordsActivity.showImage flag decides whether the image loads now; showImage
		// is public, so it can also be called later.
		if (WordsActivity.showImage)showImage();
		
		return inflate;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Texts are set on every start, not only the first.
		tvWord.setText(bean.getEngWord());
		tvMean.setText(bean.getChsMeans());
		tvSymbol.setText(bean.getSymbol());
		
		if (showAnim) {
			// Cleared here, so the reveal runs only on the first start.
			showAnim = false;
			tvWord.setVisibility(View.GONE);
			tvMean.setVisibility(View.GONE);
			tvSymbol.setVisibility(View.GONE);
			ibRecord.setVisibility(View.GONE);
			// First run after 120 ms, then every 200 ms: the word shows at 120 ms, the meaning at
			// 320, the symbol at 520 and the button at 720. At i = 4 the default branch resets the
			// counter and stops reposting.
			tvWord.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					switch (i) {
					case 0:
						showScaleAnim(tvWord);
						break;
					case 1:
						showScaleAnim(tvMean);
						break;
					case 2:
						showScaleAnim(tvSymbol);
						break;
					case 3:
						showScaleAnim(ibRecord);
						break;
					default:
						i = 0;
						return;
					}
					i++;
					tvWord.postDelayed(this, 200);
				}
			}, 120);
		}
	}
	
	// Step counter of the reveal runnable; it is reset to 0 at the end so a later reveal starts
	// from the word.
	int i = 0;
	
	private void showScaleAnim(View view) {
		ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(200);
		sa.setInterpolator(new OvershootInterpolator());
		view.startAnimation(sa);
		view.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 展示图片
	 */
	public void showImage(){
		File file = new File(Config.WORDS_IMAGE_PATH+bean.getOrg_fn());
		// If the file is missing, nothing is loaded and the progress bar stays visible.
		if(file.exists()){
			ImageLoader.getInstance().loadImage("file://" + file.getAbsolutePath(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Skips the update when the fragment has lost its activity before loading
					// finished.
					if(getActivity()!=null){
						wordImage.setImageBitmap(loadedImage);
						if(pbProgress.isShown())pbProgress.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * 加载图片失败，展示失败图片信息
	 */
	public void showFailerImamge(){
		wordImage.setImageResource(R.drawable.img_load_img_faler);
		if(pbProgress.isShown())pbProgress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Both the image and the record button use this listener, so tapping either plays the
		// word's sound.
		MessageWindow.stopRecordAnim();//停止消息窗口的录音动画
		
		String path = Config.WORDS_SOUND_PATH+bean.getSound_fn();
		File file = new File(path);
		if(file.exists()){
			ibRecord.setImageResource(R.drawable.anim_record_play_w);
			// Relies on the anim_record_play_w resource being an animation drawable.
			mAnimRecord = (AnimationDrawable) ibRecord.getDrawable();
			mAnimRecord.start();
			AudioUtils.newIntance().playAudio(getActivity(), path);
			AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases the player and puts back the static icon once playback ends.
					mp.release();
					if(mAnimRecord!=null)mAnimRecord.stop();
					ibRecord.setImageResource(R.drawable.record_play_w_2);;
				}
			});
		}else{
			ToastUtil.show(getActivity(), "找不到声音文件") ;
		}
	};
	

	/**
	 * 停止播放动画并恢复录音按钮图标
	 */
	public void stopAnim(){
		if(getActivity()!=null){
			if(mAnimRecord!=null){
				if(mAnimRecord.isRunning())mAnimRecord.stop();
				// Cleared so the completion listener no longer stops an animation that has already
				// been reset.
				mAnimRecord = null;
			}
			ibRecord.setImageResource(R.drawable.record_play_w_2);
		}
	}




	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("wordsfragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("wordsfragment");
	}
}
