package com.dravalix.fanxian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class C2Java2 {

	static C2Java2 g_instance;
	public static C2Java2 getInstance(Context context){
		if(g_instance == null)
			g_instance = new C2Java2(context);
		return g_instance;		
	}
	
	
	private C2Java2(Context context){
		//注册电池监听
		context.registerReceiver(mbatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));		
	}
	
	private BroadcastReceiver mbatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN);
	        int isCharging = status==BatteryManager.BATTERY_STATUS_CHARGING ? 1 : 0;
	        int power = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	        Java2C2.updateBattery(power, isCharging);
		}		
	};
	
	static int g_errorCode;
	
	public static void startRecord(String audioPath){
		g_errorCode = 1;
		MediaRecordAndPlay mediaRecorder = MediaRecordAndPlay.getInstance(FanXian.context);

		try{
			mediaRecorder.initRecorder(audioPath);
			mediaRecorder.startRecord(audioPath);
		}catch (MyException e) {
			e.printStackTrace();
		}
	}
	
	public static void cancelAudio(){
		MediaRecordAndPlay mediaRecorder = MediaRecordAndPlay.getInstance(FanXian.context);
		mediaRecorder.stopRecord();
		((Activity)FanXian.context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(FanXian.context, "User canceled!", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public  static int endRecord(){
		MediaRecordAndPlay mediaRecorder = MediaRecordAndPlay.getInstance(FanXian.context);
		return mediaRecorder.stopRecord();
	}
	
	public static void playRecord(String fileName){
		MediaRecordAndPlay mediaRecorder = MediaRecordAndPlay.getInstance(FanXian.context);
		try {
			mediaRecorder.initPlayer(fileName);
			mediaRecorder.playRecord(fileName);
		} catch (MyException e) {
			e.printStackTrace();
		}
	}
	
	public static int getRecordStatus(){
		return g_errorCode;
	}
	

	
	public static String getDumpPath(){
		String sdcard = FanXian.sdcardPath + FanXian.sdRoot;
		int index = sdcard.lastIndexOf('/');
		if(index < sdcard.length()){
			sdcard = sdcard.substring(0, index);
		}
		return sdcard;
	}
	
	static MediaPlayer s_mediaPlayer;
	public static void playMusic(String fileName){
		if(s_mediaPlayer!= null){
			s_mediaPlayer.stop();
			s_mediaPlayer.release();
			s_mediaPlayer = null;
		}
		if(s_mediaPlayer == null)
			s_mediaPlayer= new MediaPlayer();
		try{
			s_mediaPlayer.setDataSource(fileName);
			s_mediaPlayer.prepare();
			s_mediaPlayer.start();
		} catch (IllegalArgumentException e) {
                e.printStackTrace();
        } catch (IllegalStateException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
	}
	
	public static void stopPlayMusic(){
		if(s_mediaPlayer != null && s_mediaPlayer.isPlaying()){
			s_mediaPlayer.stop();
			s_mediaPlayer.release();
			s_mediaPlayer = null;
		}
	}
	
	
	public static String dumPlatform;
	public static String getPlatDump(){
		dumPlatform = FanXian.s_platformID+"";
		return dumPlatform;
	}
	
	public static String dumpPatch;
	public static String getDumpPatch(){
		dumpPatch=FanXian.sdcardPath+FanXian.sdRoot+"dump";
		int index=dumpPatch.lastIndexOf("/");
		if(index!=dumpPatch.length()){
			dumpPatch.substring(0,index);
		}
			Log.e("dump11",dumpPatch);
		return dumpPatch;
	}
	
    public static int dumpNum=0;
    public static long dumTime=0;
    public static String dumpname;
    public static String dump2Path;
    public static String uploadDumpName;
    public static String fullname;
    public static boolean bExit=false;
    
	public static void dumpFileExit(String path){
		try {
			bExit=false;
			File dumpFolder=new File(path+"dump");
			Log.d("onstart--upload", path+"dump");
			File[] listFiles=dumpFolder.listFiles();
			if(listFiles!=null){
				for (File file : listFiles) {
					if(!file.isDirectory()){
						bExit=true;
						dumpname = file.getName();
						uploadDumpName=path+"dump/"+file.getName();
						dump2Path=path+"dump2";
						fullname=FanXian.sdcardPath+FanXian.sdRoot+"dump/"+file.getName();	
						try {
							httppostDump();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}else{
				bExit=false;
			}
					deleteFile2();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String dumpfullName(){
		
		return fullname;
	}
	
	
	
	public static void createdumpFile(){
		File dumpFolder=new File(FanXian.sdcardPath+FanXian.sdRoot+"dump");
		File dump2Folder=new File(FanXian.sdcardPath+FanXian.sdRoot+"dump2");
        if(!dumpFolder.exists()){
        	dumpFolder.mkdirs();
        }
        if(!dump2Folder.exists()){
        	dump2Folder.mkdirs();
        }
	}
	
	public static boolean deleteFile(String filePath){
		File file=new File(filePath);
		if(file.isFile() && file.exists()){
			return file.delete();
		}
		return false;
	}
	
	public static void deleteFile2(){
		try {
			File dump2Folder=new File(dump2Path);
			File oldestFile=null;
			File[] listFiles=dump2Folder.listFiles();
			if(listFiles!=null){
				for (File savedFile : listFiles) {
					dumpNum++;
					long time=savedFile.lastModified();
					if(savedFile.isFile()){
						if(dumTime==0){
							oldestFile=savedFile;
							dumTime=time;	
						}
						else{
							if(dumTime>time){
								dumTime=time;
								oldestFile=savedFile;
							}
						}
					}	
				}
			}
			if(oldestFile!=null && dumpNum>10){
				oldestFile.delete();
			}
			dumpNum=0;
			dumTime=0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static boolean saveFile2(){
		try {
			Log.e("dump2FilePath------",dump2Path);
			File file=new File(uploadDumpName);
			FileInputStream inputStream=new FileInputStream(file);

			File savedFile=new File(dump2Path+"/"+dumpname);
			FileOutputStream outputStream=new FileOutputStream(savedFile);
			byte[] bufferW=new byte[256];
			int len=0;	
			while((len=inputStream.read(bufferW))!=-1){
				outputStream.write(bufferW, 0, len);
			}
			outputStream.close();
			inputStream.close();
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void httppostDump(){
		String  pathToOurFile = uploadDumpName;
		String  urlServer = "http://dump.upload.example/upload.php";
		String  lineEnd = "\r\n";
		String  twoHyphens = "--";
		String  boundary =  "*****";
		int     bytesRead, bytesAvailable, bufferSize;
		byte[]  buffer;
		int     maxBufferSize = 1024*1024;
		 try
		 {
			 FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile) );

			 URL url = new URL(urlServer);
			 HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			 connection.setDoInput(true);
			 connection.setDoOutput(true);
			 connection.setUseCaches(false);
			 connection.setRequestMethod("POST");
			    
			 connection.setRequestProperty("Connection", "Keep-Alive");
			 connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			        

			 DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
			 outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			 outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+pathToOurFile +"\"" + lineEnd);
			 outputStream.writeBytes(lineEnd);
			         
			 
			 bytesAvailable = fileInputStream.available();
			 bufferSize = Math.min(bytesAvailable, maxBufferSize);
			 buffer = new byte[bufferSize];

			 bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			 while (  bytesRead > 0 )  
			 {
				 System.out.println("dddd");
				 outputStream.write(buffer, 0, bufferSize);
				 bytesAvailable = fileInputStream.available();
				 bufferSize = Math.min(bytesAvailable, maxBufferSize);
				 bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
			}
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		    connection.getResponseCode();
		        
		    fileInputStream.close();
		    outputStream.flush();
		    outputStream.close();
		    saveFile2();
		    deleteFile(pathToOurFile);
		 }
		catch (Exception ex)
		 {
		 }		
	}
	
}
