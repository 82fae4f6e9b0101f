/*
 * Shows a notice as a system-alert overlay pinned to the top of the screen, in one of two layouts:
 * a voice-record card with a play button, or a text card with a look button. A caller constructs
 * it, which registers a broadcast receiver, then calls setWindowStyle to inflate the view before
 * showMessageWindow, showSOS or a listener setter, since those use views bound there. The close
 * text, a long enough swipe, the look button and the receiver each hide the overlay and unregister
 * the receiver. Playback state and the record animation are static, so stopRecordAnim resets them
 * for every instance.
 */
package com.zxing.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;

import java.io.File;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.activity.MainActivity;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.LogUtils;
import utils.db.TimeLineDBManager;

@SuppressLint({"ClickableViewAccessibility","InflateParams"})
public class MessageWindow {
    private final static String TAG = "MessageWindow";
    // Guards against adding the view twice. It is set in showMessageWindow and cleared only after
    // the close animation's 200 ms delay, so a show call during that delay is ignored.
    private boolean isShown = false;
    private Context mContextApp = null;
    // The activity context registers the receiver and starts activities, and unregister casts it
    // to MainActivity, so it must be that activity; the application context serves inflation,
    // animations and broadcasts.
    private Context mContext = null;
    // mView is the root added to the window manager; viewMessage is the inner card that animates,
    // hides and follows swipes.
    private View mView = null;
    private View viewMessage;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams params;

    private TextView tvClose;
    private TextView tvTitle;
    private TextView tvtime;
    private TextView tvMessage;
    private TextView tvLook;
    private ImageView ivLabelSOS;
    private ImageView ivPlayer;

    // Selects which controls setUpView binds, so it must be set through setWindowStyle before
    // inflating.
    private int windowSytle;
    public static final int STYLE_RECORD = 0;
    public static final int STYLE_MSG = 1;

    // Static so that stopRecordAnim, itself static, can reach the animation of whichever window
    // started it.
    private static AnimationDrawable adRecord = null;
    private MediaPlayer mpRecord;
    private static boolean isRecordPlaying = false;


    // Sent on the application context each time a record starts playing from this window.
    public static final String REFRESH_OR_STOP_RECORD = "refresh_or_stop_record";
    // Like ACTION_CLOSE_SYSTEM_DIALOGS, this action makes the receiver close the window.
    public static final String WINDOW_CLOSE = "window_close";



    // Fires for either action added in register, closing the window and dropping its own
    // registration.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hidePopupWindow();
            unregister();
        }
    };

    public MessageWindow(Context context) {
        // Resets any record animation left running by an earlier window before this one is built.
        stopRecordAnim();
        mContextApp = context.getApplicationContext();
        mContext = context;
        mWindowManager = (WindowManager)mContextApp.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable, so the overlay never takes key input and touches outside it reach the
        // windows behind.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Registering here means every constructed instance stays registered until a close path
        // calls unregister.
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(WINDOW_CLOSE);
        mContext.registerReceiver(mReceiver, filter);
    }


    // tvTitle, tvtime and tvMessage are bound only in setUpView, so setWindowStyle must run first.
    public void showMessageWindow(String title , String tiemstamp , String message) {
        if(isShown) {
            LogUtils.i(TAG, "return cause already shown");
            return;
        }
        isShown = true;
        LogUtils.i(TAG, "showPopupWindow");
        tvTitle.setText(title);
        tvtime.setText(tiemstamp);
        tvMessage.setText(message);
        // The view is attached before the open animation starts on its card.
        mWindowManager.addView(mView, params);
        viewMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
        viewMessage.startAnimation(animation);
        LogUtils.i(TAG, "add view");
    }

    // For the record style the player is stopped and released first, then the card plays the close
    // animation and is removed 200 ms later. A removeView failure is ignored, so isShown is
    // cleared either way.
    public void hidePopupWindow() {
        LogUtils.i(TAG, "hide " + isShown + ", " + mView);
        if(isShown && null != mView) {
            LogUtils.i(TAG, "hidePopupWindow");
            if(windowSytle == STYLE_RECORD) {
                stopRecordAnim();
                if(null != mpRecord) {
                    // stop runs only while flagged as playing; if the player had already stopped,
                    // the IllegalStateException is logged, and release still follows.
                    if(isRecordPlaying) {
                        try {
                            mpRecord.stop();
                        } catch (IllegalStateException e) {
                            LogUtils.w("Window—AudioPlay","Can not stop this audio，because it has been stopped.");
                        }
                        isRecordPlaying = false;
                    }
                    mpRecord.release();
                    mpRecord = null;
                }
            }
            Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
            viewMessage.startAnimation(animation);
            viewMessage.postDelayed(new Runnable() {
                public void run() {
                    viewMessage.setVisibility(View.GONE);
                    try {
                        mWindowManager.removeView(mView);
                    } catch(Exception e) {
                    }
                    isShown = false;
                }
            }, 200);
        }
    }
    private View setUpView() {
        LogUtils.i(TAG, "setUp view");
        // Inflated with no parent; the layout params come from params when the view is added.
        View view = LayoutInflater.from(mContextApp).inflate(R.layout.layout_message_window, null);
        viewMessage = view.findViewById(R.id.message_window);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvtime = (TextView) view.findViewById(R.id.tv_time);
        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
                unregister();
            }
        });
        if(windowSytle == STYLE_RECORD) {
            ivPlayer = (ImageView) view.findViewById(R.id.iv_player);
            ivPlayer.setVisibility(View.VISIBLE);
            // The player image must hold an AnimationDrawable. Frame index 2 is the frame every
            // stop path returns to.
            adRecord = (AnimationDrawable) ivPlayer.getDrawable();
            adRecord.stop();
            adRecord.selectDrawable(2);
        }
        if(windowSytle == STYLE_MSG) {
            tvLook = (TextView) view.findViewById(R.id.tv_look);
            tvLook.setVisibility(View.VISIBLE);
        }
        setTouchEvent(view);
        return view;
    }

    // Drags the card sideways with the finger. Down records the start x and the card bounds, move
    // lays the card out shifted by the distance, and up either closes the window or springs the
    // card back.
    private void setTouchEvent(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float viewX;
            private float rawX;
            private int left;
            private int top;
            private int right;
            private int bottom;
            private int translateX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewX = event.getX();
                        translateX = 0;
                        left = viewMessage.getLeft();
                        top = viewMessage.getTop();
                        right = viewMessage.getRight();
                        bottom = viewMessage.getBottom();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = event.getX();
                        // getX is measured against the root view, which does not move, so the
                        // offset stays true while the card is shifted.
                        translateX = (int) (rawX - viewX);
                        viewMessage.layout(left + translateX, top, right + translateX, bottom);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Integer arithmetic: a 500 px card gives 500 / 5 * 3 = 300, so a 320 px
                        // drag closes and a 120 px drag springs back. Leftward drags are negative
                        // and never reach the limit.
                        int translateLimitX = (right - left) / 5 * 3;
                        if (translateX >= translateLimitX) {//超过限制的距离 自行滑动关闭
                            hidePopupWindow();
                            unregister();
                        } else if (translateX != 0) {//回弹
                            // The card is laid out back at its recorded bounds while a 200 ms
                            // slide plays the return.
                            TranslateAnimation anim = new TranslateAnimation(left + translateX, left, 0, 0);
                            anim.setDuration(200);
                            viewMessage.startAnimation(anim);
                            viewMessage.layout(left, top, right, bottom);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    // Each call inflates a new view and replaces mView, so it should come before
    // showMessageWindow.
    public void setWindowStyle(int style) {
        windowSytle = style;
        mView = setUpView();
    }

    // Needs mView from setWindowStyle.
    public void showSOS() {
        ivLabelSOS = (ImageView) mView.findViewById(R.id.iv_label_sos);
        ivLabelSOS.setVisibility(View.VISIBLE);
    }

    // STYLE_RECORD only, since ivPlayer is bound only there. A tap toggles play and stop; with
    // no downloaded record file it does nothing. The first play also hides the unread marker iv and marks the record as
    // downloaded for the current device.
    public void setRecordListenner(final String url, final String token, final ImageView iv) {
        ivPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag decides the branch, so a tap starts playback when nothing plays
                // and stops it otherwise.
                if (!isRecordPlaying) {
                    adRecord = (AnimationDrawable) ivPlayer.getDrawable();
                    adRecord.start();
                    playRecord(url);
                    // playRecord leaves the flag false when the file is missing, so the animation
                    // is reset and nothing is marked or broadcast.
                    if (!isRecordPlaying) {
                        adRecord.stop();
                        adRecord.selectDrawable(2);
                        return;
                    }
                    /*declare a record has been listened*/
                    if(null != iv && iv.getVisibility() == View.VISIBLE) {
                        iv.setVisibility(View.GONE);
                        String pid = BearApplication.deviceId;
                        TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(pid, token, true);
                    }
                    Intent intent = new Intent(REFRESH_OR_STOP_RECORD);
                    mContextApp.sendBroadcast(intent);
                } else {
                    // Stops the animation on its resting frame before stopping the player, which
                    // may already have finished.
                    adRecord.stop();
                    adRecord.selectDrawable(2);
                    try {
                        mpRecord.stop();
                    } catch (IllegalStateException e) {
                        LogUtils.w("Window—AudioPlay","Can not stop this audio，because it has been stopped.");
                    }
                    isRecordPlaying = false;
                }
            }
        });
    }


    // STYLE_MSG only, since tvLook is bound only there. The map activity receives the coordinates,
    // range, time, title, message and source as extras.
    public void setLookClickListenner(final double lat , final double lng ,final int range, final long timeStamp , final String title , final String msg , final int from ) {
        tvLook.setOnClickListener(new View.OnClickListener() {
            private Intent intent = null;
            @Override
            public void onClick(View v) {
                hidePopupWindow();
                unregister();
                intent = new Intent();
                intent.setClass(mContext, LogsSysMapsActivity.class);
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                intent.putExtra("radius",range);
                intent.putExtra("time",timeStamp);
                intent.putExtra("title",title);
                intent.putExtra("message",msg);
                intent.putExtra("from",from);
                // The 250 ms delay outlasts the 200 ms close delay, so the overlay is removed
                // before the activity starts.
                tvLook.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.startActivity(intent);
                    }
                },250);
            }
        });
    }

    // The playing flag is set only when the file exists. Only then is mpRecord taken from
    // AudioUtils, and its completion stops the animation and clears the flag.
    private void  playRecord(String url) {
        AudioUtils audio = AudioUtils.newIntance();
        // The record is looked up as a file name under Config.recordPath.
        File file = new File(Config.recordPath + url);
        if (file.exists()) {
            audio.playAudio(mContext, Config.recordPath + url);
            isRecordPlaying = true;
        } else {
            return;
        }
        mpRecord = AudioUtils.mediaplayer();
        mpRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopRecordAnim();
            }
        });
    }

    // Posted to the activity's UI thread; the exception from unregistering twice is swallowed, so
    // more than one close path may call this.
    private void unregister() {
        ((MainActivity)mContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }
            }
        });
    }

    // Acts only while the animation runs: it clears the playing flag and returns to the resting
    // frame. It is called from the constructor and from playback completion.
    public static void stopRecordAnim() {
        if (adRecord !=  null && adRecord.isRunning()) {
            isRecordPlaying = false;
            adRecord.stop();
            adRecord.selectDrawable(2);
        }
    }
}
