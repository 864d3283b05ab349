package com.dravalix.fanxian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FanXianTest.ShadowFanXian.class)
public class FanXianTest {

	/** Records the fail tag that FanXian hands to the native game. */
	@Implements(FanXian.class)
	public static class ShadowFanXian extends ShadowActivity {
		static int failTag;
		static volatile int percentCalls;

		@Implementation
		protected static void setFailTag(int value) {
			failTag = value;
		}

		@Implementation
		protected static void setPercent(int percent) {
			percentCalls++;
		}
	}

	ActivityController<FanXian> controller;
	FanXian activity;
	File storage;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		ShadowFanXian.failTag = 0;
		FanXian.hasShowed = false;
		FanXian.g_clickCount = 0;
		C2Java.s_webView = null;
		controller = Robolectric.buildActivity(FanXian.class).setup();
		activity = controller.get();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	static File only(File dir, String prefix) {
		for (File file : dir.listFiles()) {
			if (file.getName().startsWith(prefix)) {
				return file;
			}
		}
		throw new AssertionError("no " + prefix + " in " + dir);
	}

	@Test
	public void startsTheShell() {
		System.out.println("FanXian storage root: " + FanXian.sdcardPath + FanXian.sdRoot);
		assertEquals(storage.toString(), FanXian.sdcardPath);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCaughtException);
		List<String> started = new ArrayList<String>();
		Intent service;
		while ((service = shadowOf(activity).getNextStartedService()) != null) {
			started.add(service.getComponent().getClassName());
			if (service.getComponent().getClassName().equals(DumpUploadServer.class.getName())) {
				assertEquals(FanXian.sdcardPath + FanXian.sdRoot, service.getStringExtra("uploadSdcard"));
			}
		}
		assertTrue(started.contains(DumpUploadServer.class.getName()));
		assertTrue(started.contains("com.lanrotor.sdk.service.WwsService"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(FanXian.s_coverImageView, content.getChildAt(content.getChildCount() - 1));
		assertEquals(View.VISIBLE, FanXian.s_coverImageView.getVisibility());
		assertTrue(activity.wakeLock.isHeld());
		controller.pause().stop();
		assertFalse(activity.wakeLock.isHeld());
	}

	@Test
	public void copiesTheBaseResources() throws Exception {
		FanXian.startCopyFiles();
		waitFor(() -> FanXian.getCopyFilePercent() == 100);
		File copied = new File(FanXian.sdcardPath + FanXian.sdRoot + "wwsdata.xml");
		assertArrayEquals(activity.getAssets().open("wwsdata.xml").readAllBytes(), Files.readAllBytes(copied.toPath()));
		assertFalse(FanXian.s_isFail);
	}

	@Test
	public void copyFailureReasons() throws Exception {
		// 600 MB needed against 500 MB free is past the 110% rule; 500 MB is not.
		ShadowStatFs.registerStats(storage, 256000, 128000, 128000);
		FanXian.s_needSpace = 500L * 1024 * 1024;
		FanXian.CheckFailReason();
		assertEquals(0, ShadowFanXian.failTag);
		FanXian.s_needSpace = 600L * 1024 * 1024;
		FanXian.CheckFailReason();
		assertEquals(FanXian.NOSPACE, ShadowFanXian.failTag);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FanXian.startCopyFiles();
		waitFor(() -> ShadowFanXian.failTag == FanXian.NOSDCARD);
		assertTrue(FanXian.s_isFail);
		// the progress reporter ends after a failure
		Thread.sleep(100);
		int calls = ShadowFanXian.percentCalls;
		Thread.sleep(100);
		assertEquals(calls, ShadowFanXian.percentCalls);
	}

	@Test
	public void findsResourcesOnStorageOrInAssets() throws Exception {
		File onStorage = new File(FanXian.sdcardPath + "/res/cover.png");
		onStorage.getParentFile().mkdirs();
		onStorage.createNewFile();
		assertTrue(FanXian.isFileExistInAssets("res/", "cover.png"));
		assertTrue(FanXian.isFileExistInAssets("res/", "wwsdata.xml"));
		assertFalse(FanXian.isFileExistInAssets("res/", "missing.png"));
	}

	@Test
	public void coverHidesShowsOnceAndTurnsOnRepairMode() {
		FanXian.clearCoverImage();
		assertEquals(View.GONE, FanXian.s_coverImageView.getVisibility());
		FanXian.clearCoverImage();
		assertEquals(View.VISIBLE, FanXian.s_coverImageView.getVisibility());
		FanXian.clearCoverImage();
		FanXian.clearCoverImage();
		assertEquals(View.GONE, FanXian.s_coverImageView.getVisibility());

		for (int i = 0; i < 4; i++) {
			FanXian.s_coverImageView.performClick();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		FanXian.s_coverImageView.performClick();
		assertEquals("开启修复模式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavesTheGame() {
		FanXian.setupAPK("/sdcard/game.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("/sdcard/game.apk", intent.getData().getPath());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ShadowProcess.reset();
		FanXian.openWiFiSettingActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ShadowProcess.reset();
		C2Java.restartGame();
		assertEquals(FanXian.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ShadowProcess.reset();
		C2Java.exitGame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void answersDeviceFacts() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(FanXian.WIFI, FanXian.getConnectedType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(FanXian.NO_NET, FanXian.getConnectedType());

		String mac = C2Java.getMacAddress();
		assertTrue(mac, mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("867530900000001");
		assertEquals("867530900000001", C2Java.getIMEI());
		shadowOf(telephony).setDeviceId(null);
		assertEquals(mac, C2Java.getIMEI());

		assertEquals(Build.CPU_ABI, C2Java.getPhoneState(1));
		assertEquals(Build.VERSION.RELEASE, C2Java.getPhoneState(2));
		assertEquals(Build.MODEL, C2Java.getPhoneState(3));
		assertEquals("1", C2Java.getPhoneState(4));
		// 50000 of 100000 blocks of 4 KB are in use: 195 MB
		assertEquals("195", C2Java.getPhoneState(5));
		assertEquals(195, C2Java.getUsedSdcardSpace());
		assertEquals("", C2Java.getPhoneState(6));
		assertEquals(storage.toString(), FanXian.getSdcardPath());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(2097152, FanXian.getSystemFreeMemory());
		assertTrue(FanXian.getUseMemoryBySelf() > 0);
	}

	@Test
	public void opensAndClosesTheWebOverlay() {
		C2Java.openWeb("http://news.example/a");
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = C2Java.s_webView;
		Button close = C2Java.s_closeButton;
		assertSame(content, web.getParent());
		assertSame(content, close.getParent());
		assertEquals("X", close.getText().toString());
		assertEquals("http://news.example/a", shadowOf(web).getLastLoadedUrl());

		close.performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, close.getVisibility());

		C2Java.openWeb("http://news.example/b");
		assertSame(web, C2Java.s_webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals("http://news.example/b", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void writesTheNativeCrashLog() throws Exception {
		File gameDir = new File(FanXian.sdcardPath + FanXian.sdRoot).getParentFile();
		gameDir.mkdirs();
		Files.write(new File(gameDir, "localVersion.xml").toPath(), "<version>1.0.7</version>\n".getBytes());
		new File(gameDir, "RecourceVersion.xml").createNewFile();

		C2Java.onNativeCrashed();
		File logDir = new File(FanXian.sdcardPath + FanXian.sdRoot + "Log");
		assertTrue(only(logDir, "crash").getName().endsWith(".png"));
		String log = new String(Files.readAllBytes(only(logDir, "log-").toPath()));
		assertTrue(log, log.startsWith("MAC:  " + C2Java.getMacAddress() + "\nNet work type : "));
		assertTrue(log, log.contains("Avaliable Memory: "));
		assertTrue(log, log.contains("Used Memory:  "));
		assertTrue(log, log.contains("<version>1.0.7</version>\n"));
		assertTrue(log, log.endsWith("RecourceVersion file exist, that means download or parse this file failed"));
	}

	@Test
	public void logsJavaCrashesAndPassesThemOn() throws Exception {
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		UnCaughtException.g_instance = null;
		Robolectric.buildActivity(FanXian.class).setup();

		RuntimeException crash = new IllegalStateException("java crash");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		String log = new String(Files.readAllBytes(only(new File(FanXian.sdcardPath + FanXian.sdRoot + "Log"), "log-").toPath()));
		assertTrue(log, log.startsWith("java.lang.IllegalStateException: java crash"));
		assertTrue(log, log.contains("\tat com.dravalix.fanxian.FanXianTest.logsJavaCrashesAndPassesThemOn"));
		assertTrue(log, log.contains("MAC:  "));
		assertTrue(log, log.contains("Used Memory:  "));
		assertEquals(List.of(crash), passedOn);
	}
}
