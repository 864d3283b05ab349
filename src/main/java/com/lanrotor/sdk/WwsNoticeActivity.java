/*
 * Shows a full-screen, portrait-locked WebView for the page named by the launching intent's "url"
 * extra, and turns downloads started by that page into background APK downloads into a "wws"
 * folder on external storage. The page calls a JavaScript bridge that stores a title, file name,
 * toast position and toast duration in fields. The download listener later reads those fields to
 * name the file and label its DownloaderTask. Each task posts progress notifications, writes to a
 * temporary ".dpws" file, renames it when done and opens the package installer from onPostExecute.
 * A page load error swaps the WebView for a retry panel.
 */
package com.lanrotor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotor.sdk.util.IOCallback;
import com.lanrotor.sdk.util.IOUtils;
import com.lanrotor.sdk.util.ResourceException;
import com.lanrotor.sdk.util.WwsSdkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class WwsNoticeActivity extends Activity{

	/**
	 * Message codes for mHandler: the first shows a download-started toast using the page-supplied
	 * duration and position, the second shows a network-error toast.
	 */
	private static final int HANDLER_MESSAGE_INDEX_CODE = 0x01;
	private static final int HANDLER_MESSAGE_INDEX_CODE_REDOWNLOAD = 0x02;
	/**
	 * Margin of external storage, 10 MiB, that must stay free beyond the expected download size
	 * before any bytes are written.
	 */
	private static final int DEFAULT_SDCARD_FREE_SIZE = 10*1024*1024;
	/**
	 * Maximum number of entries in the task map; when it holds this many, a new download is
	 * refused with a toast.
	 */
	private final static int DEFAULT_DOWNLOAD_SIZE = 3;
	/**
	 * Base unit that setBufferSize scales from.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	public static final int WWS_SDK_PAY_RESOUT = 2137155625;

	/**
	 * Assigned only inside addNotification, so it stays null until the first notification is
	 * posted; onPostExecute checks for that before cancelling.
	 */
	private NotificationManager notificationManager;
	/**
	 * Icon resource id from the intent's "icon" extra, used for every download notification; it is
	 * 0 when the intent has no extras.
	 */
	private int icon;

	private RelativeLayout webRelativeLayout;
	private LinearLayout refreshLinearLayout;

	private LinearLayout mLinearLayout;
	private WebView myWebView;
	private Button refreshButton;
	private ProgressBar progressBar;
	private DownloaderTask task;
	private String url;

	/**
	 * Set only by the page through setToastInfo; the download listener and the start toast read
	 * them, so a download that begins before the page calls setToastInfo uses null and zero
	 * values.
	 */
	private String currentTitle, currentFileName;
	private int currentPosition,currentDuration;
	/**
	 * Set to 10 by setBufferSize for small files and not read anywhere else in this class.
	 */
	private int sizeDivisor = 1;
	private int bufferSize = 0;

	/**
	 * Holder and map taken from WwsSdkUtil.threadLocalMaps, mapping "<name>.apk" to its
	 * DownloaderTask; onPostExecute removes entries through the field, not through the holder.
	 */
	private ThreadLocal<Map<String, Object>> threadLocalMaps ;
	private Map<String, Object> threadLocalMap;


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) 
		{
			url=bundle.getString("url");
			icon=bundle.getInt("icon");
		}
		// Builds a vertical root holding a white RelativeLayout that stacks the WebView, a centred
		// spinner and a centred retry panel; page callbacks toggle which of them is visible.
		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		webRelativeLayout = new RelativeLayout(this);
		webRelativeLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams webRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		progressBar.setVisibility(View.GONE);
		
		refreshLinearLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams refreshLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		refreshLinearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView refreshText = new TextView(this);
		refreshText.setText("连接超时，请重试");
		// One params object serves both the text and the button, centring each horizontally with
		// an 8-pixel bottom margin.
		LinearLayout.LayoutParams refreshOtherLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshOtherLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		refreshOtherLayoutParams.setMargins(0, 0, 0, 8);
		refreshText.setLayoutParams(refreshOtherLayoutParams);
		refreshButton = new Button(this);
		refreshButton.setText("重试");
		refreshButton.setLayoutParams(refreshOtherLayoutParams);
		refreshLinearLayout.addView(refreshText);
		refreshLinearLayout.addView(refreshButton);
		refreshLinearLayout.setVisibility(View.GONE);

		myWebView = new WebView(this);
		myWebView.clearCache(true);
		myWebView.requestFocus();
		myWebView.requestFocusFromTouch();
		myWebView.setFocusable(true);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams myWebViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		webRelativeLayout.addView(myWebView, myWebViewParams);
		webRelativeLayout.addView(progressBar, progressBarLayoutParams);
		webRelativeLayout.addView(refreshLinearLayout, refreshLayoutParams);
		mLinearLayout.addView(webRelativeLayout, webRelativeLayoutParams);
		this.setContentView(mLinearLayout);

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposed to page scripts as "wws_notice": closeNotice finishes the activity, and
		// setToastInfo records the metadata the next download will use.
		myWebView.addJavascriptInterface(new Object(){
			public void closeNotice(){
				WwsNoticeActivity.this.finish();
			}
			// The position selects toast gravity (0 top, 1 centre, 2 bottom) and the duration is
			// passed straight to Toast.makeText.
			public void setToastInfo(String title, String fileName, int position, int duration){
				currentTitle = title;
				currentFileName = fileName;
				currentPosition = position;
				currentDuration = duration;
			}
		}, "wws_notice");
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this WebView and reported as handled; a URL containing
				// "tel:" anywhere is neither loaded nor dialled.
				if (url.indexOf("tel:") < 0) {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling aborts any page whose certificate fails validation instead of
				// proceeding.
				handler.cancel();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// While a page loads only the spinner shows; onPageFinished brings the WebView
				// back.
				progressBar.setVisibility(View.VISIBLE);
				myWebView.setVisibility(View.GONE);
				refreshLinearLayout.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				myWebView.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// RefreshRunnable replaces the WebView with the retry panel and remembers
				// failingUrl for the retry button.
				mHandler.post(new RefreshRunnable(failingUrl));
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		if (url != null) {
			myWebView.loadUrl(url); 
		}

		myWebView.setWebChromeClient(new WebChromeClient(){
			@Override  
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {  
				// Replaces the script alert with a native dialog that cannot be dismissed by back;
				// returning true makes the page wait until confirm is called from the OK button.
				AlertDialog.Builder b = new AlertDialog.Builder(WwsNoticeActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {  
								result.confirm();                         
							}  
						});  
				b.setCancelable(false);  
				b.create();  
				b.show();  
				return true;  
			};  
		});

		myWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {

				// The download URL's own file name is ignored; the saved name comes from
				// currentFileName as set by the page.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					String fileName = currentFileName;
					// Refuses names that would resolve outside the wws folder once ".apk" is
					// appended, such as "../x".
					if (!isInsideSDPath(fileName)) {
						return;
					}
					// A finished "<name>.apk" already on disk goes straight to the installer with
					// no new download.
					File downloadFile = new File(getSDPath()+"/"+fileName+".apk");
					if(downloadFile.exists()){
						Intent intent=new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
						startActivity(intent);
					}else{
						// A null map is replaced by a new map holding this task. A key already
						// present just reuses the running task, so the same file never downloads
						// twice. With two entries a third download starts; with three it is
						// refused.
						threadLocalMaps = WwsSdkUtil.threadLocalMaps;
						threadLocalMap = threadLocalMaps.get();
						// 如果map没有对象，需要新建出一个对象
						if(null != threadLocalMap){
							if(null == threadLocalMap.get(fileName+".apk")){
								if(DEFAULT_DOWNLOAD_SIZE == threadLocalMap.size()){
									showToast("只能同时下载3个游戏，请稍后再试...");
								}else {
									task = new DownloaderTask();
									threadLocalMap.put(fileName+".apk", task);
									threadLocalMaps.set(threadLocalMap);
									// Arguments are url, title, file name, position and duration;
									// the last two are parsed back with Integer.valueOf in
									// doInBackground.
									task.execute(url, currentTitle, fileName, String.valueOf(currentPosition), String.valueOf(currentDuration));
								}
							}else {
								task = (DownloaderTask) threadLocalMap.get(fileName+".apk");
							}
						}else {
							task = new DownloaderTask();
							threadLocalMap = new HashMap<String, Object>();
							threadLocalMap.put(fileName+".apk", task);
							threadLocalMaps.set(threadLocalMap);
							task.execute(url, currentTitle, fileName, String.valueOf(currentPosition), String.valueOf(currentDuration));
						}
					}
				}else{
					showToast("请插入SD卡");
				}
			}
		});


		// 键盘按下事件 --------------------------------------------------------------------
		myWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back finishes the activity instead of stepping through WebView history; other
				// keys fall through.
				if (event.getAction()==KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 返回
						WwsNoticeActivity.this.finish();
						return true;
					}
				}
				return false;// 继续执行父类其他点击事件
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// Re-applies portrait on each resume.
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} 
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Reusing an id replaces the earlier notification, which is how progress and error updates
	 * overwrite one entry per file. isCleared gives an auto-cancel notification; otherwise it is
	 * ongoing and cannot be swiped away. The PendingIntent wraps an empty Intent.
	 */
	private void addNotification(int id, int icon, String tickerText, String contentTitle, String contentText, boolean isCleared) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);        
		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service。  

		// 创建一个Notification  
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());  
		if(isCleared){
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}else{
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		}
		// 设置通知的事件消息  
		// 创建一个启动其他Activity的Intent  
		Intent intent = new Intent();  
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);  
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);  
		notificationManager.notify(id, notification); 
	}

	/**
	 * Runs the download off the main thread. fileExtension is set only after the temporary file is
	 * renamed, so onPostExecute opens the installer only for a completed download.
	 */
	public class DownloaderTask extends AsyncTask<String, Void, String> {

		private HttpURLConnection connection;
		private String saveFilePath;
		private RandomAccessFile randomAccessFile;
		private String title;
		private String fileName;
		private String fileExtension;
		private Map<String, Object> wwsMap;
		private int beforedownload_all_size;
		private int position;
		private int duration;
		private InputStream is ; 
		private String countSize;
		private String downloadFileName;
		private File downloadingFile;
		private File downloadFile;

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			saveFilePath = getSDPath();
			title = params[1];
			fileName = params[2];
			position = Integer.valueOf(params[3]);
			duration = Integer.valueOf(params[4]);

			wwsMap = WwsSdkUtil.wwsMap;
			// The truncated clock value serves as the notification id and is stored in wwsMap
			// under the bare file name, so later updates and the final cancel all target one
			// notification.
			int currentTime = (int) System.currentTimeMillis();
			wwsMap.put(fileName, currentTime);
			if (null == title) {
				title = "553开始下载";
			}
			addNotification(currentTime, icon, title, fileName+".apk", "开始下载", false);
			// Posted to mHandler so the toast is shown on the main thread.
			mHandler.sendEmptyMessage(HANDLER_MESSAGE_INDEX_CODE);
			
			try {  
				downloadFile = new File(splitStrings(saveFilePath,File.separator,fileName+".apk"));  
				SharedPreferences preferences = WwsSdkUtil.getWwsSdkUtil(WwsNoticeActivity.this).getWwsSharedPreferences(WwsNoticeActivity.this);
				// Total size saved under "sdk_download_<name>.apk"; it is 0 on a first attempt and
				// is then filled from the response's Content-Length.
				int down_all_size = preferences.getInt("sdk_download_"+fileName+".apk", 0);

				File beforedownloadFile = new File(saveFilePath+File.separator+fileName+".apk"+".dpws");
				
				// A leftover partial file is deleted and the offset reset to 0, so each run
				// requests "bytes=0-" and starts from the beginning.
				if(beforedownloadFile.exists()){
					beforedownloadFile.delete();
					beforedownload_all_size = 0;
				}
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("GET");
				// 超时设置
				connection.setConnectTimeout(10 * 1000);
				String range = "bytes="+beforedownload_all_size+"-";
				connection.setRequestProperty("Range", range);
				is = connection.getInputStream();
				countSize = String.valueOf(connection.getContentLength());
				// countSize is built with String.valueOf and so is never null; a response without
				// a length gives -1, which is stored as is.
				if (0 == down_all_size && null != countSize) {
					preferences.edit().putInt("sdk_download_"+fileName+".apk", Integer.parseInt(countSize)).commit();
					down_all_size = Integer.parseInt(countSize);
				}
				// Example: with 50 MiB free, 40 MiB remains after the margin, so a 45 MiB file is
				// refused and the method returns before the file is opened; finally still closes
				// the stream.
				if(freeSpaceOnSd()-DEFAULT_SDCARD_FREE_SIZE<down_all_size){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("sdcard空间不足，请删除整理后重新下载。");
						}
					});
					return null;
				}

				// Mode "rwd" pushes each write's content to storage synchronously.
				randomAccessFile = new RandomAccessFile(splitStrings(saveFilePath,File.separator,fileName+".apk",".dpws"),"rwd");
				randomAccessFile.seek(beforedownload_all_size);

				bufferSize = setBufferSize(down_all_size);

				// Each chunk is written at the running offset, and the offset is then set to the
				// cumulative count the callback receives; the callback returns false once the
				// cumulative count equals the total.
				IOUtils.read(is, bufferSize, down_all_size, new IOCallback() {
					@Override
					public boolean doInIO(byte[] bytes, int readBytes, int download_all_size, int total_size) {
						try {
							randomAccessFile.seek(beforedownload_all_size);
							randomAccessFile.write(bytes,0,readBytes);
							beforedownload_all_size = download_all_size;
							DecimalFormat df = new DecimalFormat("####");
							// The "####" pattern rounds to a whole number, e.g. 2,560,000 of
							// 5,120,000 gives "50". The notification is updated at every positive
							// multiple of 5, and several chunks that round to the same value each
							// post again.
							String percent = df.format((float)download_all_size*100/total_size);
							if(Integer.valueOf(percent)%5==0&&Integer.valueOf(percent)>0)
							{
								addNotification(Integer.valueOf(wwsMap.get(fileName).toString())
										, icon, title
										, fileName+".apk"
										, "正在下载("+percent+"%)", false);
							}
						} catch (IOException e) {
							// Wrapped in an unchecked exception so it leaves the callback and
							// reaches the outer catch.
							throw new ResourceException(e);
						}
						return download_all_size != total_size;
					}
				});



				downloadingFile = new File(splitStrings(saveFilePath,File.separator,fileName+".apk",".dpws"));
				downloadingFile.renameTo(downloadFile);

				downloadFileName = downloadFile.getName();
				// Text after the last dot of the final name, which is "apk" for "<name>.apk".
				fileExtension = downloadFileName.substring(downloadFileName.lastIndexOf(".")+1, downloadFileName.length());

			} catch (Exception e) {
				// On any failure a clearable error notification replaces the progress one under
				// the same id, and fileExtension stays null, so no install follows.
				mHandler.sendEmptyMessage(HANDLER_MESSAGE_INDEX_CODE_REDOWNLOAD);
				addNotification(Integer.valueOf(wwsMap.get(fileName).toString()),icon,title,fileName+".apk","网络异常,请重新下载.",true);
				System.err.println("Exception : "+e);
			}
			finally {  
				// Runs on every exit, including the early low-space return, releasing the stream
				// and the file.
				if (null!=is) {
					try {
						is.close();
						is = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null!=randomAccessFile) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}  

			return null; 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Also removes the error notification posted by the catch block, since both use the
			// same id.
			if (null != notificationManager) {
				notificationManager.cancel((Integer)wwsMap.get(fileName));
				wwsMap.remove(fileName);
			}
			// Frees the slot so another download, or this file again, can start.
			if (null != threadLocalMap) {
				threadLocalMap.remove(fileName+".apk");
			}
			// 下载完成后进行安装
			if (null != fileExtension && "apk".equals(fileExtension)) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}

	}

	/**
	 * Joins all arguments in order, e.g. ("/sd/wws", "/", "a.apk") gives "/sd/wws/a.apk"; returns
	 * null when called with none.
	 */
	public String splitStrings(String... strings) {
		if (0 != strings.length) {
			StringBuilder builder = new StringBuilder();
			for (String string : strings) {
				builder.append(string);
			}
			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the "wws" folder under external storage, creating it if absent, or null when storage
	 * is not mounted.
	 */
	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String sdPathFile = null;
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			File sdPathDir = new File(sdDir+"/wws");
			if (!sdPathDir.exists()) {
				sdPathDir.mkdir();
			}
			sdPathFile = sdPathDir.toString();
		}
		return sdPathFile;
	}

	/**
	 * The trailing separator keeps a sibling such as "wwsx/..." from passing the prefix test.
	 */
	private boolean isInsideSDPath(String name) {
		String base = getSDPath();
		if (base == null) {
			return false;
		}
		try {
			String baseDir = new File(base).getCanonicalPath();
			String target = new File(base, name + ".apk").getCanonicalPath();
			return target.startsWith(baseDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Available blocks times block size, computed in double; the cast to int clamps values above
	 * Integer.MAX_VALUE to that maximum.
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeBytes = ((double) stat.getAvailableBlocks() * stat
				.getBlockSize());
		return (int) sdFreeBytes;
	}

	// 弹出Toast，位置：0 顶部，1 居中，2 底部
	private void showToast(String msg,int duration, int currentPosition){

		// Any position other than 0, 1 or 2 keeps the default toast gravity.
		Toast toast = Toast.makeText(this, msg, duration);
		switch (currentPosition) {
		case 0:
			toast.setGravity(Gravity.TOP, 0, 0);
			break;
		case 1:
			toast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case 2:
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}

		toast.show();
	}

	// 弹出Toast
	private void showToast(String msg){

		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Aims for about 100 reads of the expected size. Example: 51,200 bytes is under 102,400,
	 * giving a 5,120-byte buffer and divisor 10; 10,485,760 bytes gives 104,857; a size of 0 or -1
	 * keeps 1,024.
	 */
	private int setBufferSize(int down_all_size){
		int data_buffer_size = DEFAULT_BUFFER_SIZE;
		if (down_all_size < DEFAULT_BUFFER_SIZE * 100 && down_all_size > 0) {
			data_buffer_size = down_all_size/10;
			sizeDivisor = 10;
		} else if(down_all_size >= DEFAULT_BUFFER_SIZE * 100){
			data_buffer_size = down_all_size/100;
		}
		return data_buffer_size;
	}

	// 解决下载回调的方法
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (HANDLER_MESSAGE_INDEX_CODE == msg.what) {
				showToast("开始下载 " + currentFileName,currentDuration, currentPosition);
			} else if (HANDLER_MESSAGE_INDEX_CODE_REDOWNLOAD == msg.what) {
				showToast("网络异常请重新下载...");
			}
		};
	};

	/**
	 * The WebView is always removed before being added back, because adding a view that still has
	 * a parent throws. After a retry, onPageStarted hides the panel again.
	 */
	private class RefreshRunnable implements Runnable {

		private String refreshUrl;

		public RefreshRunnable(String failingUrl) {
			this.refreshUrl = failingUrl;
		}

		@Override
		public void run() {
			webRelativeLayout.removeView(myWebView);
			refreshLinearLayout.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webRelativeLayout.removeView(myWebView);
					webRelativeLayout.addView(myWebView);
					myWebView.loadUrl(refreshUrl);
				}
			});
		}

	}

}
