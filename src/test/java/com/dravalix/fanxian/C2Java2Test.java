package com.dravalix.fanxian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.DumpUploadStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = C2Java2Test.ShadowJava2C2.class)
public class C2Java2Test {

	/** Records what Java2C2 hands to the native game. */
	@Implements(Java2C2.class)
	public static class ShadowJava2C2 {
		static int[] battery;

		@Implementation
		protected static void updateBattery(int power, int isCharging) {
			battery = new int[] { power, isCharging };
		}
	}

	/** A recorder stopped before it has data, which fails as a device's does. */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingStop extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new IllegalStateException("stop failed");
		}
	}

	File storage;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		C2Java2.g_instance = null;
		MediaRecordAndPlay.g_instance = null;
		Robolectric.buildActivity(FanXian.class).setup();
	}

	@Test
	public void recordsCancelsAndPlaysVoice() {
		String voice = storage + "/voice/send.amr";
		C2Java2.startRecord(voice);
		assertEquals(0, C2Java2.getRecordStatus());
		assertTrue(new File(voice).getParentFile().isDirectory());
		assertEquals(0, C2Java2.endRecord());

		C2Java2.cancelAudio();
		assertEquals("User canceled!", ShadowToast.getTextOfLatestToast());

		String received = storage + "/fanxianreceive/1.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(received), new ShadowMediaPlayer.MediaInfo(1000, 0));
		C2Java2.playRecord(received);
		assertTrue(new File(storage, "fanxianreceive").isDirectory());
		MediaPlayer first = MediaRecordAndPlay.g_instance.m_player;
		assertTrue(first.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(first.isPlaying());

		String bad = storage + "/fanxianreceive/bad.amr";
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("not an AMR file"));
		C2Java2.playRecord(bad);
		assertEquals("Play error:not an AMR file", ShadowToast.getTextOfLatestToast());
		// the finished clip's player was released
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
	}

	@Test
	@Config(shadows = ShadowFailingStop.class)
	public void recorderThatFailsToStopIsReleased() {
		C2Java2.startRecord(storage + "/voice/send.amr");
		MediaRecorder recorder = MediaRecordAndPlay.g_instance.m_recorder;
		assertEquals(0, C2Java2.endRecord());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
		assertNull(MediaRecordAndPlay.g_instance.m_recorder);
	}

	@Test
	public void recordingNeedsFiveMegabytes() {
		// 1200 free blocks of 4 KB are 4 MB
		ShadowStatFs.registerStats(storage, 100000, 1200, 1200);
		C2Java2.startRecord(storage + "/voice/send.amr");
		assertEquals(1, C2Java2.getRecordStatus());

		// unmounted storage: the player refuses without a crash
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		C2Java2.playRecord(storage + "/fanxianreceive/1.amr");
		assertNull(MediaRecordAndPlay.g_instance.m_player);
	}

	@Test
	public void playsAndStopsMusic() {
		String music = storage + "/music/theme.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		C2Java2.playMusic(music);
		MediaPlayer player = C2Java2.s_mediaPlayer;
		assertTrue(player.isPlaying());
		C2Java2.stopPlayMusic();
		assertNull(C2Java2.s_mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
	}

	@Test
	public void uploadsDumpsAndKeepsTenCopies() throws Exception {
		File received = Files.createTempDirectory("uploaded").toFile();
		HttpServer server = DumpUploadStandIn.start(received);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			String root = FanXian.sdcardPath + FanXian.sdRoot;
			C2Java2.createdumpFile();
			File dump = new File(C2Java2.getDumpPatch());
			assertEquals(new File(root, "dump"), dump);
			assertEquals(root.substring(0, root.length() - 1), C2Java2.getDumpPath());
			assertEquals("1", C2Java2.getPlatDump());
			File dump2 = new File(root, "dump2");
			for (int i = 0; i < 9; i++) {
				File old = new File(dump2, "old" + i + ".dmp");
				old.createNewFile();
				old.setLastModified(1000000000000L + i * 1000);
			}
			byte[] first = { 1, 2, 3, 0, '\r', '\n', 4 };
			Files.write(new File(dump, "a.dmp").toPath(), first);
			Files.write(new File(dump, "b.dmp").toPath(), new byte[] { 9 });
			C2Java2.dumpFileExit(root);
			assertTrue(C2Java2.dumpfullName().startsWith(root + "dump/"));

			assertArrayEquals(first, Files.readAllBytes(new File(received, "a.dmp").toPath()));
			assertArrayEquals(new byte[] { 9 }, Files.readAllBytes(new File(received, "b.dmp").toPath()));
			assertArrayEquals(first, Files.readAllBytes(new File(dump2, "a.dmp").toPath()));
			assertEquals(0, dump.listFiles().length);
			// 11 copies: the oldest went
			assertFalse(new File(dump2, "old0.dmp").exists());
			assertEquals(10, dump2.listFiles().length);

			Files.write(new File(dump, "c.dmp").toPath(), new byte[] { 7 });
			C2Java2.dumpFileExit(root);
			assertFalse(new File(dump2, "old1.dmp").exists());
			assertEquals(10, dump2.listFiles().length);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void passesTheBatteryToTheGame() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
		FanXian.context.sendBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { 42, 1 }, ShadowJava2C2.battery);

		FanXian.context.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { 42, 0 }, ShadowJava2C2.battery);
	}
}
