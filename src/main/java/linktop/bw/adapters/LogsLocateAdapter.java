/*
 * Displays location and audio log entries in a list with pinned date headers, where a
 * MonitorLogInfo with getDateOnly() of 1 is a header and 0 is a log entry. setList takes the data
 * and recounts headers and checked rows. getView builds each row and wires its checkbox clicks to
 * setChoice, which reports through isAllcheckListen whether every non-header row is checked. Audio
 * rows play a local recording on tap, tracking the playing row in currentPlaying and its frame
 * animation in currentAnimation, or queue a download when the file is missing. showDel switches
 * edit mode, which shows the checkboxes on the next redraw.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.requestParam.FileEnum;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.objects.AudioRec;
import utils.objects.LocBean;
import utils.objects.MonitorLogInfo;

/**
 * 定位日志Adapter
 */
@SuppressLint("ViewHolder")
public class LogsLocateAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Backing rows, shared by reference with the caller; setChoice writes the choice flag straight
     * into these objects.
     */
    private ArrayList<MonitorLogInfo> list;
    private Context mContext;
    private Handler mHandler;
    /**
     * Row count cached by getCount; setChoice compares against this value, so it reflects the list
     * as of the last getCount call.
     */
    private int listSize;
    /**
     * Number of header rows (getDateOnly() == 1), set by countDatanum.
     */
    private int datanum;
    /**
     * Count of checked rows, set by countDatanum and then kept in step by setChoice.
     */
    private int itemChoiceIndex;
    private isAllcheckListen listen;
    private boolean editor;
    /**
     * Position of the row whose recording is playing, or -1 when none is; getView compares each
     * position against it to decide whether that row's animation runs.
     */
    int currentPlaying = -1;
    /**
     * Static, so the flag is shared by every instance of this adapter; set by playRecord1 and
     * cleared by stopRecord and on playback completion.
     */
    public static boolean isPlaying = false;

    public LogsLocateAdapter() {
    }


	public LogsLocateAdapter(Context mContext, Handler mHandler) {
		super();
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	public void setList(ArrayList<MonitorLogInfo> list,boolean isAllcheck) {
        this.list=list;
        if (isAllcheck) {
            itemChoiceIndex = listSize - datanum;
        }else{
            itemChoiceIndex = 0;
        }
        countDatanum();
    }
    /**
     * Recounts both header rows and checked rows from scratch in one pass, e.g. rows [header,
     * checked entry, entry] give datanum 1 and itemChoiceIndex 1. Call it after the list contents
     * change so setChoice compares against current totals.
     */
    public void countDatanum(){
        datanum=0;
        itemChoiceIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDateOnly()==1) {
                datanum++;
            }
            if(list.get(i).isChoice()){
                itemChoiceIndex++;
            }
        }
    }

    public void showDel(boolean edit){
        editor = edit;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // 包括日期和普通项，所以有2种类型
    }

    @Override
    public int getItemViewType(int position) {

        // Header rows return 1 and log rows 0, so values must stay within the two types declared
        // by getViewTypeCount.
        return getItem(position).getDateOnly(); // 决定了itemType的是哪个字段
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1; // 类型为1的是日期项
    }

    @Override
    public int getCount() {
        // With no list yet, the previously cached size (0 initially) is returned.
        if (list != null) {
            listSize = list.size();
        }
        return listSize;
    }

    @Override
    public MonitorLogInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rootview, ViewGroup parent) {

        final MonitorLogInfo bean = list.get(position);
        String addr="";
        String time;
        switch (bean.getDateOnly()) {

            case 0:
            	time = bean.getTime();
                rootview = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_locate_item, parent, false);
                
                Button btn_check = (Button) rootview.findViewById(R.id.btn_check);
                final CheckBox cbDel = (CheckBox) rootview
                        .findViewById(R.id.logs_cb_del);
                boolean isChecked = bean.isChoice();
                cbDel.setChecked(isChecked);

                // 如果是编辑状态，显示checkbox
                if (editor) {
                    cbDel.setVisibility(View.VISIBLE);
                    btn_check.setVisibility(View.VISIBLE);
                    btn_check.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (cbDel.isChecked()) {
								cbDel.setChecked(false);
								setChoice(position, false);
							} else {
								cbDel.setChecked(true);
								setChoice(position, true);
							}
						}
					});
                } else {
                    cbDel.setVisibility(View.GONE);
                    btn_check.setVisibility(View.GONE);
                }

                // Direct checkbox taps read the state the checkbox has already toggled to and pass
                // it to setChoice.
                cbDel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        boolean isChecked2 = cbDel.isChecked();
                        setChoice(position, isChecked2);
                    }
                });
                
                // The address of the first GPS fix is shown; rows without fixes show an empty
                // detail line.
                if (null!=bean.getGpsList()&&bean.getGpsList().size()>0) {
					addr=((LocBean) bean.getGpsList().get(0)).getAddress();
				}
               
                remotemonitor_title = (TextView) rootview
                        .findViewById(R.id.logs_locate_title);
                remotemonitor_tv_record = (TextView) rootview
                        .findViewById(R.id.logs_locate_details);
                remotemonitor_tv_record.setText(addr);
                // A non-null audio list marks a recording entry: its title reads SOS recording
                // when the type string contains "SOS" and ambient monitoring otherwise, and it
                // gets a play image.
                if(null!=bean.getAudioList()){
                	if (null!=bean.getT()) {
                		if (bean.getT().contains("SOS")) {
                        	remotemonitor_title.setText(time+"  SOS录音");
						}else {
							remotemonitor_title.setText(time+"  环境监听");
						}
					}
                	remote_image_playrecord = (ImageView) rootview
                            .findViewById(R.id.logs_image);
                    remote_image_playrecord.setVisibility(View.VISIBLE);
                    AnimationDrawable ad;
                    // 录音播放动画
                    if (position == currentPlaying) { // 通过currentPlaying和position进行比较来判断动画是否播放
                        ad = (AnimationDrawable) remote_image_playrecord
                                .getDrawable();
                        ad.start();
                        currentAnimation = ad;
                    } else {
                        // Other rows stop and rest on frame 2, the same frame every stop path
                        // selects.
                        ad = (AnimationDrawable) remote_image_playrecord
                                .getDrawable();
                        ad.stop();
                        ad.selectDrawable(2);
                    }

                    final AnimationDrawable temp = ad;
                    
                    if (editor) {
                        releaseRecord();
                    }
                    remote_image_playrecord.setOnClickListener(new View.OnClickListener() {

                        @SuppressLint("DefaultLocale")
						public void onClick(View v) {

                            // The file is looked up under Config.recordPath using the first
                            // recording's path; downloadAudio is given that same prefix, so a
                            // later tap looks in the place the download was told to use.
                            File file = new File(Config.recordPath+((AudioRec) bean.getAudioList().get(0)).getPath());
                            if (file.exists()) {

                                // Tapping the playing row stops it and returns; tapping another
                                // row stops the current one first, then falls through to start the
                                // new one.
                                if (currentPlaying != -1) {// 如果当前正在播放录音
                                    if (currentPlaying == position) {// 点击的是当前正在播放的这一项
                                        stopRecord();
                                        currentAnimation.stop();
                                        currentAnimation.selectDrawable(2);
                                        currentPlaying = -1;
                                        return;
                                    } else {
                                        currentAnimation.stop();
                                        stopRecord();
                                        currentAnimation.selectDrawable(2);
                                    }

                                }
                                // Playback starts before currentPlaying and currentAnimation point
                                // at this row; the completion callback set up in playRecord1
                                // resets both.
                                playRecord1(Config.recordPath+((AudioRec) bean.getAudioList().get(0)).getPath());
                                temp.start();
                                currentPlaying = position;
                                currentAnimation = temp;
                            } else {
                                // When the file isn't on disk, the tap only shows a downloading
                                // toast and queues the download; playback needs another tap
                                // afterwards.
                                ToastUtil.show(mContext, "录音下载中...");
                                downloadAudio(((AudioRec) bean.getAudioList().get(0)).getPath(),((AudioRec) bean.getAudioList().get(0)).getReceipt(), BearApplication.deviceId);
                            }
                        }

                    });
                }else{
                	// Non-audio rows are titled watch location, replaced by emergency location
                	// when the type string contains that label.
                	remotemonitor_title.setText(time+"  手表定位");
                	if (null!=bean.getT()&&bean.getT().contains("紧急定位")) {
                    	remotemonitor_title.setText(time+"  紧急定位");
					}
                }
                break;
            // Header rows only show the date text.
            case 1:
                rootview = LayoutInflater.from(mContext).inflate(
                        R.layout.fragment_logs_date_item, parent, false);

                remotemonitor_tv_date = (TextView) rootview
                        .findViewById(R.id.remotemonitor_tv_date);
                remotemonitor_tv_date.setText(bean.getDate());
                break;
        }

        return rootview;
    }

    /**
     * Updates the row's flag and the running count, then reports whether all non-header rows are
     * checked, e.g. 10 rows with 2 headers need 8 checked for isAllcheck(true). The listener must
     * be set through setOnisAllcheck before the first checkbox tap.
     */
    private void setChoice(final int position, boolean isChecked2) {
        list.get(position).setChoice(isChecked2);
        if(isChecked2){
            itemChoiceIndex++;
        }else{
            itemChoiceIndex--;
        }
        LogUtils.e("", "itemChoiceIndex: "+itemChoiceIndex+", datanum: "+datanum+", listSize: "+listSize);
        if (itemChoiceIndex == listSize-datanum) {
            // 选中的数目等于非日期项的数目，则切换为”取消全选“状态
            listen.isAllcheck(true);
        }else{
            listen.isAllcheck(false);
        }
    }

    private ImageView remote_image_playrecord;
    /**
     * Animation of the playing row; it stays assigned after playback ends, so releaseRecord checks
     * isRunning before stopping it.
     */
    AnimationDrawable currentAnimation;
    private TextView remotemonitor_tv_date;
    private TextView remotemonitor_tv_record;
    public TextView remotemonitor_title;

    /**
     * Queues the download on a queue from EventHandlingPoolUtils, passing mHandler into the
     * runnable along with the device id, path and receipt.
     */
    private void downloadAudio(String path,String receipt, String deviceid) {
        DownloadFileRunnable downloadAudioRunnable = new DownloadFileRunnable(mContext, mHandler);
        downloadAudioRunnable.setPrifixPath(Config.recordPath);
        downloadAudioRunnable.setParams(deviceid, path,receipt, "4", FileEnum.SHAREDFILE);
        EventHandlingPoolUtils.newInstance().newQueue().execute(downloadAudioRunnable);
    }
 
    /**
     * Plays through the shared AudioUtils instance and attaches a completion listener to its
     * MediaPlayer that clears currentPlaying, rests the animation on frame 2 and redraws the list.
     */
    private void playRecord1(String url){
    	AudioUtils audio=AudioUtils.newIntance();
    	audio.playAudio(mContext, url);
    	isPlaying=true;
    	LogUtils.e("当前URL", url);
    	AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		@Override
    		public void onCompletion(MediaPlayer mp) {
    			isPlaying=false;
    			currentPlaying = -1;
    			currentAnimation.stop();
    			currentAnimation.selectDrawable(2);
    			notifyDataSetChanged();
    		}
		});
    }
    
    public boolean isPlaying(){
    	return isPlaying;
    }
    /**
     * Stops audio, clears the playing row and redraws; getView calls this while in edit mode, so
     * entering edit mode ends any playback.
     */
    public void releaseRecord() {
        stopRecord();
        currentPlaying = -1;
        if (currentAnimation != null && currentAnimation.isRunning()) {
            currentAnimation.stop();
            currentAnimation.selectDrawable(2);
        }
        notifyDataSetChanged();
    }

    /**
     * Releases the shared player and clears the static flag, without touching currentPlaying or
     * the animation.
     */
    public void stopRecord() {
    	AudioUtils audio=AudioUtils.newIntance();
    	audio.MediaplayerRelease();
    	isPlaying=false;
    }

	public void setOnisAllcheck(isAllcheckListen listen){
    	this.listen=listen;
    }
    
    /**
     * Callback told after each checkbox change whether every non-header row is now checked.
     */
    public interface isAllcheckListen{
    	public void isAllcheck(boolean isAllcheck);
    	
    }
}
