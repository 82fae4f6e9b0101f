package utils.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.io.IOException;

public class NotifyUtils {
	/**
	 * Does nothing when context is null. Vibration and sound are each gated by the current
	 * account's setting, and a setting that was never saved counts as on.
	 */
	public static void notify(Context context){
		if (context != null) {
			String account = SPUtils.getAccountString(context, SPUtils.USER);
			boolean isvibrate = SPUtils.getSysSetting(context, account, SPUtils.VIBRATE);
			boolean isvoice = SPUtils.getSysSetting(context, account, SPUtils.VOICE);
			if (isvibrate) {
				long[] pattern = {100,200,100,200};
				// The pattern alternates wait and vibrate times in milliseconds, so this waits
				// 100, vibrates 200, waits 100, vibrates 200, then stops.
				Vibrate(context, pattern, false);
			}
			if (isvoice) {
				voice(context);
			}
		}
	}
	
	/***
	 * 万能震动
	 * 
	 * @param context
	 */
	public static void vibrate(Context context) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(1500);
	}
	
	/**
	 * 按指定节奏震动
	 * @param context
	 * @param pattern
	 * @param isRepeat
	 */
	public static void Vibrate(Context context, long[] pattern ,boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 loops from the second pattern entry until cancelled; -1 plays the pattern
		// once.
		vib.vibrate(pattern, isRepeat ? 1: -1);  
	}
		
	/**
	 * Plays the default notification sound. Any failure while setting it up or starting it is
	 * printed and swallowed, and the player released; a sound that plays releases its player
	 * when it completes.
	 */
	public static void voice(Context context){
		final MediaPlayer mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		try {
			mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mp.release();
		} catch (SecurityException e) {
			e.printStackTrace();
			mp.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
	}
}
