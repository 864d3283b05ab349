package com.dravalix.fanxian;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DumpUploadServer extends Service {
	public static final String TAG = "MyService";
	public static String uploadSdcard = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			uploadSdcard = intent.getStringExtra("uploadSdcard");
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(60 * 1000);
							C2Java2.dumpFileExit(uploadSdcard);
							Log.d(TAG, "onStartCommand() executed");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			
			Log.d(TAG, "onExsitCommand() executed");
		} catch (Exception e) {

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() executed");
	}

}
