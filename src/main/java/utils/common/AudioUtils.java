/*
 * Plays audio from a path or URI string through one shared MediaPlayer held in static state, and
 * writes downloaded audio bytes to a file. playAudio discards any current player and builds a new
 * one that prepares asynchronously; onPrepared then starts playback. The download method records
 * whether its last write finished, and downSuc reports that flag.
 */
package utils.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtils implements MediaPlayer.OnPreparedListener {
	private static AudioUtils mAudioUtils;
	private static MediaPlayer	mediaPlayer ;
	private static boolean  downsuc;

	private AudioUtils(){

	}
	/**
	 * Creates the singleton and the shared player only on the first call; later calls return the
	 * same instance even if the player was released.
	 */
	public static AudioUtils newIntance(){
		if(mAudioUtils == null){
			mAudioUtils = new AudioUtils();
			mediaPlayer = new MediaPlayer();
		}

		return mAudioUtils;
	}
	public void MediaplayerRelease(){
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	public void playAudio(final Context context , final String path){
		if(mediaPlayer != null){
			// Releasing the previous player stops any sound still playing before the new source is
			// loaded.
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			LogUtils.wtf("playAudio", "path:"+path);
			Uri uri = Uri.parse(path);// 准备声音
			mediaPlayer.setDataSource(context.getApplicationContext(),uri);
			// Preparation runs in the background, so playback begins in onPrepared rather than
			// here.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}catch (SecurityException e){
			e.printStackTrace();
		}catch (IllegalStateException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the shared player; before the first call, or after MediaplayerRelease, a new one is
	 * created.
	 */
	public static MediaPlayer mediaplayer(){
		MediaPlayer player ;
		if(mediaPlayer ==null){
			newIntance();
			// newIntance skips player creation once the singleton exists, so after a release the
			// player is rebuilt here.
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			player =mediaPlayer;
		}else{
			player =mediaPlayer;
		}

		return player;
	}

	public static void mediaReset(){

	}
	
	public boolean downSuc(){

		return downsuc;
	}
	
	 public void downloadAudioFile(String Path, byte[] buffer){ 	
		 File cacheDir;
	      cacheDir = new File(Path); 
	    	FileOutputStream fos = null;
	    	boolean written = false;
	        try { 
	            File file = cacheDir;
	            LogUtils.e("createTempFile......."+buffer,"..."+file.getParentFile());
	            // Missing parent directories are created first, since opening the output stream
	            // would fail without them.
	            if (!file.getParentFile().exists()) {
	            	file.getParentFile().mkdirs();
	            }
	            if (!file.exists()) file.createNewFile();
	            fos = new FileOutputStream(file);
	            int length = buffer.length;
	            fos.write(buffer, 0, length);
	            fos.flush();
	            written = true;
	            LogUtils.e("","filecreated "+length);
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        }
	        finally{
	        	 if(fos != null){
	        		 try {
						fos.close();
					} catch (IOException e) {	
						e.printStackTrace();
					}
	        	 }
	        }
	        // This runs after the finally block and is true only when the whole buffer was
	        // written and flushed.
	        downsuc =written;
	 }
	
	 
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
	
}
