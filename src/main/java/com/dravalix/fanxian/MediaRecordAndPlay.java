/*
 * Records microphone audio to AMR files and plays audio files back through one shared instance,
 * pausing game sound through Java2C2 while either runs and resuming it afterwards. initRecorder
 * and initPlayer each demand 5 MB free on primary external storage, throwing MyException
 * otherwise, and create the target directories. Starting a recording stops any current recording
 * and playback. The force-stop flag tells the playback completion listener not to resume game
 * sound after a recording has cut playback off.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class  MediaRecordAndPlay  {
	static  MediaRecordAndPlay g_instance;
	MediaPlayer m_player;
	MediaRecorder m_recorder;
	boolean m_isForceStopPlay = false;
	public String m_record_path;	
	public String m_receiveDir;	
	public LinkedList<String> m_receiveList;
	public String m_record_file;
	
	Context m_Context;

	private MediaRecordAndPlay(Context context){
		m_Context = context;
		m_receiveList = new LinkedList<String>() ;
	};
	
	/**
	 * The first caller's context is kept; contexts passed in later calls are ignored.
	 */
	public static MediaRecordAndPlay getInstance(Context context){
		if (g_instance == null){
			g_instance = new MediaRecordAndPlay(context);
		}
		return g_instance;
	}
	/**
	 * With storage unmounted the path is "", whose free space is 0, so this throws. Only the
	 * parent directories of file are created, not the file.
	 */
	public void initRecorder(String file) throws MyException{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		String defaultsdcardPath = "";
		if(sdCardExist)     
		{
			defaultsdcardPath = Environment.getExternalStorageDirectory().toString();
			
		}
		long tempSpace = getAvailableMemoryByPath(defaultsdcardPath);
		if (5 > tempSpace){
			throw new MyException("sd卡空间不足，至少需要5M剩余内存！");
		}
		m_record_file = file;
		File recordFile = new File(m_record_file);
		if (!recordFile.exists()) {
			if (recordFile.getParentFile() != null){
				recordFile.getParentFile().mkdirs();				
			}
		}			
	}
	public void initPlayer(String file) throws MyException{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		m_receiveDir = "";
		if(sdCardExist)     
		{
			m_receiveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		long tempSpace = getAvailableMemoryByPath(m_receiveDir);
		if (5 > tempSpace){
			throw new MyException("sd卡空间不足，至少需要5M剩余内存！");
		}
		// Incoming files go in a fanxianreceive folder; mkdir creates only that last level.
		m_receiveDir =m_receiveDir + File.separator + "fanxianreceive";
		if (!new File(m_receiveDir).exists()) {
			new File(m_receiveDir).mkdir();
		}		
	}	
	public void startRecord(String file){
		stopRecord();
		if (m_recorder == null) {
			m_recorder = new MediaRecorder(); 
		}
		m_record_path = file;
		// Cleared here, and set only if this call cuts off audio that is playing.
		m_isForceStopPlay = false;
		if (m_player != null) {
			try {
				if (m_player.isPlaying()) {
					m_player.stop();
					m_player.release();
					m_isForceStopPlay = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		if (m_recorder == null){
			Java2C2.resumeAllGameSound();
			((Activity)FanXian.context).runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					Toast.makeText(FanXian.context,
							"请稍等，准备录音中。。。",
							Toast.LENGTH_LONG).show();
				}
			});
		}else{
			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare and start.
			m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);  
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
			m_recorder.setOutputFile(file);
			try {
				m_recorder.prepare();  
				m_recorder.start();  
				m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					
					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						
						Log.e("", mr.toString());
						
					}
				});
				
				// Game sound is paused only once recording has started; both failure paths release
				// the recorder, null it and resume sound.
				Java2C2.pauseAllGameSound();
				m_isForceStopPlay = false;
				C2Java2.g_errorCode = 0;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				m_recorder.release();
				m_recorder = null;
				Java2C2.resumeAllGameSound();
				m_isForceStopPlay = false;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				m_recorder.release();
				m_recorder = null;
				Java2C2.resumeAllGameSound();
				m_isForceStopPlay = false;
				return;
			}
			
			
		}
	}
	/**
	 * Always returns 0. When stop throws, the recorder is still released and nulled, but playback
	 * is left as it is.
	 */
	public int stopRecord(){
		if (m_recorder != null) {
			try {
				m_recorder.stop();
				m_recorder.release();	 
				m_recorder = null;	
				stopPlay();
			} catch (Exception e) {
				e.printStackTrace();
				m_recorder.release();
				m_recorder = null;
			}
		}	
		return 0;
	}
	/**
	 * Resumes game sound even when nothing was playing.
	 */
	public void stopPlay(){
		if (m_player != null) {
			try {
				if (m_player.isPlaying()) {
					m_player.stop();
				}
				m_player.release();
				m_player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Java2C2.resumeAllGameSound();
	}	
	/**
	 * Replaces any current playback and prepares synchronously on the calling thread. Any failure
	 * shows a toast on the UI thread of m_Context, which must be an Activity, and resumes game
	 * sound.
	 */
	public void playRecord(String path){
		try {
			stopPlay();
			m_isForceStopPlay = false;
			m_player = new MediaPlayer();
			m_player.setDataSource(path);
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					// Sound is resumed on natural completion unless a recording stopped this
					// playback.
					if (!m_isForceStopPlay){
						Java2C2.resumeAllGameSound();
						m_isForceStopPlay = false;
					}
				}
			});
			m_player.prepare();
			m_player.start();
			Java2C2.pauseAllGameSound();  
		} catch (final Exception e) {
			e.printStackTrace();
			((Activity)m_Context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					Toast.makeText(m_Context,
							"Play error:"+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			Java2C2.resumeAllGameSound();
		} 	
		
	}
	/**
	 * Same MB calculation as FanXian's: 0 for a path that does not exist.
	 */
	public static long getAvailableMemoryByPath(String path){
		File pathFile = new File(path);
		if (pathFile.exists()){
			StatFs statfs = new StatFs(path);
			long blockSize=statfs.getBlockSize();
			long blockCount=statfs.getAvailableBlocks();
			return blockCount*blockSize/(1024)/(1024);
		}
		return 0;
	}
}
