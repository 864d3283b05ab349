/*
 * Runs the game's main activity and the Java side of its startup. onCreate picks an external
 * storage root, starts the dump upload service and the SDKs, lays a tappable cover over the game
 * view, and starts a thread that reports memory use to native code every two seconds.
 * startCopyFiles reads the base_res asset list, checks free space and queues one Temp copy per
 * listed file on a ThreadPool, while a second thread forwards the shared s_percent to native
 * setPercent. Most static helpers read context, sdcardPath or mActivityManager, so they rely on
 * onCreate having run first.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravalix.fanxian.clipimg.ClipImg;
import com.qihoopay.insdk.matrix.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FanXian extends Cocos2dxActivity {
	PowerManager powerManager = null;
	/**
	 * Created in onCreate, acquired in onResume and released in onStop, so the full wake lock is
	 * held only between those callbacks.
	 */
	PowerManager.WakeLock wakeLock = null;
	Thread memoryThread;
	public String testString = null;
	
	public static Platform m_platform;
	/**
	 * Full-screen dark gray view over the game; clearCoverImage toggles it and its click listener
	 * counts taps toward repair mode.
	 */
	public static ImageView s_coverImageView;
	/**
	 * Asset holding the copy list: a first line of "file count,bytes needed", then one asset path
	 * per line, each starting with "/".
	 */
	public static final String s_listFile = "base_res";
	public static String sdRoot = "/fanxian_360/Release_Res/";
	/**
	 * Chosen storage root, set once in onCreate; it is empty when external storage is not mounted,
	 * and copy targets then start at sdRoot itself.
	 */
	public static String sdcardPath = null;
	public static String DEFAULT_PATH = "default_360";
	
	/**
	 * Results of getConnectedType; MOBILE and WIFI equal ConnectivityManager.TYPE_MOBILE and
	 * TYPE_WIFI because the raw network type is returned.
	 */
	public static final int NO_NET = -1;
	public static final int MOBILE = 0;
	public static final int WIFI = 1;		
	/**
	 * Failure tags for setFail; they share values with the network codes but are only passed to
	 * setFailTag.
	 */
	public static final int NOSDCARD = 1;
	public static final int NOSPACE = 2;
	public static final int UNKWON = 3;
	public static final int FILEERROR = 4;
	
	SharedPreferences preferences;
	String readedPath;
	/**
	 * This activity, stored in onCreate; static helpers cast it to Activity for runOnUiThread and
	 * use it for assets and for starting activities.
	 */
	public static Context context;
	public static int s_platformID = 1;
	private static StorageManager mStorageManager;
	private static Method mMethodGetPaths;
	/**
	 * Set in onCreate before memoryThread starts, since both memory getters dereference it.
	 */
	private static ActivityManager mActivityManager = null;
	/**
	 * Taps on the cover since process start; being static, it survives activity recreation.
	 */
	public static int g_clickCount = 0;
	
	public static int getPlatformID() {
		return s_platformID;
	}
	/**
	 * Fixes the platform to Platform91 and tells native code id 1; this runs on every
	 * clearCoverImage call.
	 */
	private static void checkPlatform() {
		m_platform = Platform.Platform91;
		setPlatform(1);
	}
	
	/**
	 * Returns "" when external storage is not mounted, and the primary external directory above
	 * API 18. Otherwise a saved choice is returned; failing that, the primary directory and each
	 * reported volume are compared by free MB, the largest wins, a low-space toast may show, and
	 * the winner is saved. Example: a primary with 800 MB and a volume with 2000 MB gives the
	 * volume; equal space keeps the primary, since only a strictly larger value replaces it.
	 */
	public static String initSdcardPath(Context _context) {
		String defaultsdcardPath = "";
		String sdcardPath = defaultsdcardPath;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist)                              
		{     
			defaultsdcardPath = Environment.getExternalStorageDirectory().toString();
			sdcardPath = defaultsdcardPath;
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				return sdcardPath;
			}
			SharedPreferences preferences = _context.getSharedPreferences(DEFAULT_PATH, Context.MODE_APPEND);
			String readedPath = preferences.getString("path", "");
			// A saved choice wins, so the first launch's pick stays fixed even if free space
			// changes later.
			if(!"".equals(readedPath)){
				sdcardPath = readedPath;
				return sdcardPath;
			}
			String[] paths = StorageList((Activity)_context);
			if (TextUtils.isEmpty(defaultsdcardPath)&&(paths == null || paths.length <= 0)) {
				return "";
			}
			long tempSpace = getAvailableMemoryByPath(defaultsdcardPath);
			long maxspace = 0;
			if(tempSpace > maxspace) {
				maxspace = tempSpace;
			}
			
			// pick the storage volume with the most free space
			if(paths!=null){
			for (String string : paths) {
				
				tempSpace = getAvailableMemoryByPath(string);
				if(tempSpace > maxspace) {
					maxspace = tempSpace;
					defaultsdcardPath = string;
				}
			}
			}
			try {
				InputStream _stream = _context.getResources().getAssets().open(s_listFile);
				// Whole MB available from the list asset stream, rounded down, with 10 percent
				// headroom required: a 3 MB figure warns when the best volume has 3 MB or less (3
				// < 3.3), but not at 4.
				int availableSize = _stream.available()/1024/1024;
				if(maxspace < availableSize * 1.1) {
					// The toast only warns; the choice is still saved below.
					Toast.makeText(_context, "存储空间不足,可能会造成游戏安装不完全，请清理存储空间!", Toast.LENGTH_LONG).show();
				}
				_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			sdcardPath = defaultsdcardPath;
			// commit writes before returning, so the next launch on API 18 or lower takes the
			// saved-path return above.
			_context.getSharedPreferences(DEFAULT_PATH, Context.MODE_APPEND).edit().putString("path", sdcardPath).commit();
		}
		
		return sdcardPath;
	}
	
	/**
	 * Looks up StorageManager's getVolumePaths by reflection and caches the manager and Method in
	 * statics for getVolumePaths; returns null when the activity is null or the method does not
	 * exist.
	 */
	public static String[] StorageList(Activity mainActivity){         
		if (mainActivity != null) {
			mStorageManager = (StorageManager) mainActivity.getSystemService(Context.STORAGE_SERVICE);
	
			try {
				mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
				return getVolumePaths();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Relies on StorageList having set both statics; reflection failures are logged and yield
	 * null.
	 */
	public static String[] getVolumePaths() {
		String[] paths = null;
		try {
			paths = (String[]) mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}

	/**
	 * Free space in MB: available blocks times block size, in long, divided by 1024 twice, so
	 * 262144 blocks of 4096 bytes give 1024. A path that does not exist, "" included, gives 0.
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
	public static String getSdcardPath(){
		return sdcardPath;
		
	}
	
	/**
	 * Toggles the cover on the UI thread. From the initial visible state, the first call hides it,
	 * the second shows it again and sets hasShowed, the third hides it, and later calls made while
	 * it is hidden do nothing.
	 */
	public static void clearCoverImage() {
        checkPlatform();
		if (s_coverImageView != null) {
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (s_coverImageView.getVisibility() != View.GONE) {
						s_coverImageView.setVisibility(View.GONE);
					} else 
                    {
						if (!hasShowed) {
							s_coverImageView.setVisibility(View.VISIBLE);
							hasShowed = true;	
						}
					}
				}
				
			});
		}
	}

	/**
	 * True if the file exists on external storage or, failing that, opens as an asset. An absolute
	 * _fileName is used as is; otherwise it is appended to _relativelyPath with no separator
	 * added, so that path needs its own trailing slash.
	 */
	public static boolean isFileExistInAssets(String _relativelyPath, String _fileName) {
		boolean flag = true;
		String path = getSdcardPath() + File.separator + _relativelyPath;
		if (_fileName.startsWith("/")) {
			path = _fileName;
		} else {
			path += _fileName;
		}
		File file = new File(path);
		if (!file.exists()) {
			try {
				InputStream stream = context.getResources().getAssets().open(_fileName);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}

	static {
		System.loadLibrary("iconv");
		System.loadLibrary("game");
		System.loadLibrary("paypalm_app_plugin_jar_360game");
	}

	/**
	 * PSS of this process in KB; the memory thread divides by 1024 to send MB.
	 */
	public static int getUseMemoryBySelf() {
		Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
		return memoryInfo[0].getTotalPss();
	}
	
	public static int getSystemFreeMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(info);

		// availMem is in bytes, so this is KB: 1610612736 bytes give 1572864 KB, which the memory
		// thread turns into 1536 MB.
		return (int)(info.availMem/1024);
	}
	
	public static native void setPlatform(int platform);
	public static native void setFreeMemory(int size);
	public static native void setUsedMemory(int size);
	public static native void exit();
	public static native void startGame(String str);
	public static native void setFailTag(int value);
	public static native void setPercent(int percent);
	
	/**
	 * Starts the package installer for the given file, then kills this process without waiting for
	 * the installer.
	 */
	public static void setupAPK(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		
	} 
	@SuppressWarnings("deprecation")
	public static int getConnectedType() {
		if(FanXian.context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) FanXian.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
				return NO_NET;
			}else{
				return mNetworkInfo.getType();
			}
			
		}
		return NO_NET;		
	}
	
	
	@SuppressWarnings("deprecation")
	public static void openWiFiSettingActivity() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		
	} 
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The cover lies over the game view, in the content FrameLayout that openWeb adds to.
        s_coverImageView = new ImageView(this);
        s_coverImageView.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        addContentView(s_coverImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  		context = this;
  		
  		sdcardPath = initSdcardPath(this);
  		// The service is given sdcardPath plus sdRoot, which is just sdRoot when no storage was
  		// found.
  		startService(new Intent(this, DumpUploadServer.class).putExtra("uploadSdcard", sdcardPath + sdRoot));
  		UnCaughtException catchException  = UnCaughtException.getInstance();    
  		catchException.init(this.getApplicationContext());
        
  		if(TextUtils.isEmpty(sdcardPath)) {
  			Toast.makeText(this, "当前无SD卡，可能无法进行游戏。请检查SD卡状态！", Toast.LENGTH_LONG).show();
  		}

  		//init third-party sdk
        new ThirdPartSdk(this);
        C2Java2.getInstance(this);

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		// Every 2 seconds, reports own PSS and system free memory, both in MB, to native code.
		// Runs until onDestroy interrupts it. It starts after mActivityManager is set because both
		// getters use it.
		memoryThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(2000);
						int used = getUseMemoryBySelf()/1024;
						int free = getSystemFreeMemory()/1024;
						setUsedMemory(used);
						setFreeMemory(free);
					} catch (InterruptedException e) {
						// onDestroy's interrupt wakes sleep with this exception and ends the
						// thread.
						return;
					}
				}
			}
		});
		memoryThread.start();
		
		if(s_coverImageView != null) {
			s_coverImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					++g_clickCount;
					// Because this tests equality, repair mode is enabled once per process; later
					// taps only raise the counter.
					if (g_clickCount == 5)
					{
						Java2C.setRepair(1);
						Toast.makeText(context, "开启修复模式", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the memory reporter so it no longer calls into native code after the activity is
        // gone.
        memoryThread.interrupt();
        
    	Matrix.destroy(this);
    }
    
	@Override
	protected void onStop(){
		super.onStop();
		try {
			// Exceptions from the lock are ignored, so this lifecycle callback never fails on it.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e){
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception e){
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ClipImg.getInstance(this).onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the tag to native code, then sets s_isFail, which makes the remaining Temp tasks skip
	 * copying and ends the progress loop.
	 */
	public static void setFail(int tag) {
		setFailTag(tag);
		s_isFail = true;
	}
	
	/**
	 * Called by a Temp whose copy threw. Flags NOSDCARD when storage is unmounted, or NOSPACE when
	 * needed MB exceed 1.1 times free MB, and otherwise nothing. Example: 500 MB needed with 400
	 * MB free fails (500 > 440); with 460 MB free it passes (500 ≤ 506).
	 */
	public static void CheckFailReason() {
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在   
                if (!sdCardExist) {
                    setFail(NOSDCARD);//no sdcard
                } else {
                    long free = getAvailableMemoryByPath(sdcardPath); //剩余空间
                    long needFreeSpace = s_needSpace / 1024 / 1024;
                    if (needFreeSpace > free * 1.1)//空间不够
                    {				
                        setFail(NOSPACE);
                    }

                    
                }
                
            
	}

		/**
		 * Written by the copy tasks and the copy thread; read by the progress thread and by
		 * getCopyFilePercent.
		 */
		public static volatile int s_percent = 0;
		/**
		 * File count from the list header; Temp divides by it.
		 */
		public static int s_total = 0;
		public static int s_count = 0;
		public static volatile boolean s_isFail = false;
		public static long s_needSpace = 0;
		/**
		 * Starts two threads and returns at once: one parses the list and runs the copies, the
		 * other forwards progress. The run ends when s_percent reaches 100 or s_isFail is set.
		 */
		public static void startCopyFiles() {
			// Shared progress is reset at the start of every run, before either thread reads it.
			s_isFail = false;
			s_percent = 0;
			s_count = 0;
			new Thread(new Runnable(){

				@Override
				public void run() {

					boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在   
					
					if (!sdCardExist) {
						setFail(NOSDCARD);//no sdcard
					} else {
						long tempTime = System.currentTimeMillis();
						ThreadPool threadPool = new ThreadPool(10);					
						
						InputStream listStream = null;
						InputStreamReader listReader = null;
						BufferedReader bufferedReader = null;
						try {
							//copy files
							listStream = context.getAssets().open(s_listFile);
							listReader = new InputStreamReader(listStream);
							bufferedReader = new BufferedReader(listReader);
		
							String temp = bufferedReader.readLine();
							// A header of "1200,524288000" gives 1200 files and 500 MB needed.
							String header[] = temp.split(",");
							s_total = Integer.parseInt(header[0]);//文件总数
							s_needSpace = Long.parseLong(header[1]);
							temp = bufferedReader.readLine();
							
				
                            long free = getAvailableMemoryByPath(sdcardPath); //剩余空间
                            long needFreeSpace = s_needSpace / 1024 / 1024;
                            if (needFreeSpace > free * 1.1)//空间不够
                            {				
                                setFail(NOSPACE);
                                // Returning here skips waitFinish and the 100 percent step;
                                // finally still closes the readers.
                                return;
                            }
                            
							while (temp != null) {
								// Temp's constructor creates the destination directories on this
								// thread, before the copy is queued.
								threadPool.execute(new Temp(temp));
								temp = bufferedReader.readLine();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A read or parse error flags UNKWON, and tasks already queued then
							// skip their copies.
							setFail(UNKWON);//unkown
						} finally {
							try{
								bufferedReader.close();
								listReader.close();
								listStream.close();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						
						// Waits for the queued copies; with no failure the percent becomes 100,
						// which also covers a list with no file lines.
						threadPool.waitFinish();
						if (!s_isFail) {
							s_percent = 100;
							Log.e("fanxian", "total : " + (System.currentTimeMillis() - tempTime));
						}
					}
				}
				
			}).start();
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					// Pushes progress to native code until it reaches 100 or a failure is flagged.
					// The final call makes sure 100 itself is delivered.
					while (s_percent < 100 && !s_isFail) {
						setPercent(s_percent);
					}
					setPercent(s_percent);
				}
				
			}).start();
		}
		
		public static  int getCopyFilePercent() {
			return s_percent;
		}
		
		/**
		 * Set once clearCoverImage has shown the cover again after hiding it.
		 */
		static boolean hasShowed = false;
}
