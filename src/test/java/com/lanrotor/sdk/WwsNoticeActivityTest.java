package com.lanrotor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.lanrotor.sdk.util.WwsSdkUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WwsNoticeActivityTest {

	static final String URL = "http://notice.example/games";
	WwsNoticeActivity activity;
	WebView web;
	File storage;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		WwsSdkUtil.threadLocalMaps.remove();
		Intent intent = new Intent().putExtra("url", URL).putExtra("icon", android.R.drawable.stat_sys_download);
		activity = Robolectric.buildActivity(WwsNoticeActivity.class, intent).setup().get();
		web = find(activity.getWindow().getDecorView(), WebView.class);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Calls the page's wws_notice interface as the page's script would. */
	void callNotice(String name, Object... args) throws Exception {
		Object notice = shadowOf(web).getJavascriptInterface("wws_notice");
		for (Method method : notice.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(notice, args);
			}
		}
	}

	void download(String url, String fileName) throws Exception {
		callNotice("setToastInfo", "Game", fileName, 1, 0);
		shadowOf(web).getDownloadListener().onDownloadStart(url, "agent", "", "application/vnd.android.package-archive", 0);
	}

	@Test
	public void showsThePageAndFinishes() throws Exception {
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		callNotice("closeNotice");
		assertTrue(activity.isFinishing());

		setUp();
		Object listeners = ReflectionHelpers.callInstanceMethod(View.class, web, "getListenerInfo");
		View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadErrorShowsRetry() {
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", URL + "/list");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(web.getParent());
		Button retry = find(activity.getWindow().getDecorView(), Button.class);
		assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
		retry.performClick();
		retry.performClick();
		assertTrue(web.getParent() != null);
		assertEquals(URL + "/list", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void downloadsAndInstallsAGame() throws Exception {
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		File saved = new File(storage, "wws/game.apk");
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		try {
			// 4 MB free is under the 10 MB kept free
			ShadowStatFs.registerStats(storage, 100000, 1000, 1000);
			download(url, "game");
			for (int i = 0; i < 500 && !WwsSdkUtil.threadLocalMaps.get().isEmpty(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("sdcard空间不足，请删除整理后重新下载。", ShadowToast.getTextOfLatestToast());
			assertFalse(saved.exists());

			ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
			download(url, "game");
			for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		assertTrue(ShadowToast.showedToast("开始下载 game"));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertFalse(new File(storage, "wws/game.apk.dpws").exists());
		assertEquals(apk.length, WwsSdkUtil.getWwsSdkUtil(activity).getWwsSharedPreferences(activity).getInt("sdk_download_game.apk", 0));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertTrue(WwsSdkUtil.threadLocalMaps.get().isEmpty());
	}

	@Test
	public void downloadRules() throws Exception {
		File existing = new File(storage, "wws/have.apk");
		existing.getParentFile().mkdirs();
		existing.createNewFile();
		download(URL, "have");
		assertEquals(existing.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

		download(URL, "../outside");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(WwsSdkUtil.threadLocalMaps.get());

		Map<String, Object> running = new HashMap<String, Object>();
		running.put("a.apk", "");
		running.put("b.apk", "");
		running.put("c.apk", "");
		WwsSdkUtil.threadLocalMaps.set(running);
		download(URL, "d");
		assertEquals("只能同时下载3个游戏，请稍后再试...", ShadowToast.getTextOfLatestToast());
		assertEquals(3, running.size());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		download(URL, "e");
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
	}
}
