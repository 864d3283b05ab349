package com.dravalix.fanxian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class C2Java {
	public static void exitGame(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void CancleCount(){
		
	}
	
	public static void restartGame(){
		Intent i = FanXian.context.getPackageManager().getLaunchIntentForPackage(FanXian.context.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		FanXian.context.startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static String getMacAddress(){
		WifiManager wifi = (WifiManager) FanXian.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if(macAddress == null){
			macAddress = String.valueOf(System.currentTimeMillis());
		}
		return macAddress;
	}

	static WebView s_webView;
	static Button s_closeButton;
	public static void openWeb(final String url){
		((Activity)FanXian.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(s_webView == null){
					s_webView = new WebView(FanXian.context);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					s_webView.setLayoutParams(layoutParams);

					WebSettings webSettings = s_webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setSavePassword(false);
					webSettings.setSaveFormData(false);
					webSettings.setSupportZoom(true);
					s_webView.setWebChromeClient(new WebChromeClient());
					s_webView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							 view.loadUrl(url);
							 return false;
						}						
					});
					s_webView.requestFocus(View.FOCUS_DOWN);
					
					FrameLayout layout = (FrameLayout) FanXian.s_coverImageView.getParent();
					
					layout.addView(s_webView);
					s_closeButton = new Button(FanXian.context);
					ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					s_closeButton.setLayoutParams(layoutParams2);
					s_closeButton.setText("X");
					layout.addView(s_closeButton);
					s_closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							s_webView.setVisibility(View.GONE);
							s_closeButton.setVisibility(View.GONE);
						}
					});
				}
				else{
					s_webView.setVisibility(View.VISIBLE);
					s_closeButton.setVisibility(View.VISIBLE);
				}
				s_webView.loadUrl(url);
			}
		});
	}

	public static String getIMEI()
	{
		TelephonyManager tm = (TelephonyManager) FanXian.context.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		if(device_id == null){
			device_id = getMacAddress();
		}
		return device_id;
	}
	
	public static int getUsedSdcardSpace(){
		return (int) Utils.getInstance(FanXian.context).getUsedSdcardSize();
	}
	
	public static String getPhoneState(int index){
		String data = "";
		switch (index) {
		case 1:
			data = Build.CPU_ABI;
			break;
		case 2:
			data = Build.VERSION.RELEASE;
			break;
		case 3:
			data = Build.MODEL;
			break;
		case 4:
			data = Utils.getInstance(FanXian.context).getSdcardNumber()+"";
			break;
		case 5:
			data = Utils.getInstance(FanXian.context).getUsedSdcardSize()+"";
			break;
		default:
			break;
		}
		return data;
	}
	
	/* Writes a screenshot, the recent logcat output and device info into the crash log directory */
	public static void onNativeCrashed(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = format.format(c.getTime());
		File log = new File(FanXian.sdcardPath + FanXian.sdRoot + "Log/log-" + date);
		log.getParentFile().mkdirs();
		captureCrashScreen(log.getParent() + "/crash" + date + ".png");
		RuntimeException e = new RuntimeException("crashed here (native trace should follow after the Java trace)");
		e.printStackTrace();
		try {			
			//Native trace
			java.lang.Process process = Runtime.getRuntime().exec(new String[]{"logcat","-d","-t","500","-v","threadtime"});
			InputStreamReader reader = new InputStreamReader(process.getInputStream());
			BufferedReader bufferReader = new BufferedReader(reader);
			String temp = null;
			StringBuffer sb = new StringBuffer();
			while ((temp = bufferReader.readLine()) != null) {
				sb.append(temp).append("\n");
			}
			
			try {			
				FileOutputStream f = new FileOutputStream(log);
				f.write(sb.toString().getBytes());
				f.flush();
				f.close();
				printInfos(log.getPath());
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
				ex.printStackTrace();
				}
			Log.e("", sb.toString());
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public static  void printInfos(String logPath){
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(new File(logPath), true);
			//Mac address
			String mac = "MAC:  " + C2Java.getMacAddress() + "\n";
			fileOutputStream.write(mac.getBytes());
			
			//Network type 
			String networkType = "Net work type : " + FanXian.getConnectedType() + "\n";
			fileOutputStream.write(networkType.getBytes());
			//Current system memory used information: avaliable memory
			String memory = "Avaliable Memory: " + FanXian.getSystemFreeMemory() + "\n";
			fileOutputStream.write(memory.getBytes());
			//APP Memory occupation
			String useMemory = "Used Memory:  " + FanXian.getUseMemoryBySelf() + "\n";
			fileOutputStream.write(useMemory.getBytes());
			File configFile = new File(new File(FanXian.sdcardPath + FanXian.sdRoot).getParent() + "/localVersion.xml");
			if (configFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(configFile));
				String temp = null;
				while ((temp = reader.readLine()) != null) {
					fileOutputStream.write((temp + "\n").getBytes());
				}
				reader.close();
			}
			//Res_download, check whether a RecourceVersion file is left behind
			File[] files = configFile.getParentFile().listFiles();
			for (File file : files) {
				if (file.getName().contains("RecourceVersion")) {
					fileOutputStream.write("RecourceVersion file exist, that means download or parse this file failed".getBytes());
					break;
				}
			}
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public static void captureCrashScreen(String path) {
		Rect frame = new Rect();
		Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView.getLocalVisibleRect(frame);
		savePixelsOnScreen(0, 0, frame.right - frame.left, frame.bottom - frame.top,Cocos2dxRenderer.g_Gl10, path);
		
	}
	public static Bitmap savePixelsOnScreen(int x, int y, int w, int h,GL10 gl, String path)
	{
		int b[] = new int[(y + h) * w];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		// swap red and blue channels and flip the image vertically
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - i - 1) * w + j] = pix1;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
		File screenShotFile = new File(path);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(screenShotFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (FileNotFoundException ex) {
        }
        return bitmap;
	}

}
