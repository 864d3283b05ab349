package com.lanrotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.lanrotor.sdk.data.WwsReadXml;
import com.lanrotor.sdk.service.WwsService;
import com.lanrotor.sdk.util.WwsPayUtil;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WwsChannelTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void reportsEachChannelInstallOnce() {
		SharedPreferences stored = app.getSharedPreferences("WwsChannel", 0);
		for (String before : new String[] { null, "", "91", "360" }) {
			stored.edit().putString("wwschannel_1", before).commit();
			ShadowLog.clear();
			Robolectric.buildService(WwsService.class).create();
			boolean reported = ShadowLog.getLogsForTag("WwsChannel").size() == 1;
			assertEquals(before, !"360".equals(before), reported);
			assertEquals("360", stored.getString("wwschannel_1", null));
		}
	}

	@Test
	public void readsTheChannelData() {
		assertEquals("360", WwsReadXml.getXmlData(app).getChannel());

		Bundle metaData = new Bundle();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		metaData.putString("WWS_CHANNEL", " ");
		assertEquals("360", WwsReadXml.getXmlData(app).getChannel());
		metaData.putInt("WWS_CHANNEL", 1001);
		assertEquals("1001", WwsReadXml.getXmlData(app).getChannel());
	}

	@Test
	public void badXmlGivesNullOrEmptyData() {
		final AtomicBoolean closed = new AtomicBoolean();
		assertNull(WwsPayUtil.readXML(new ByteArrayInputStream("<wwsdata><channel>360".getBytes()) {
			@Override
			public void close() {
				closed.set(true);
			}
		}));
		assertTrue(closed.get());

		ContextWrapper noAssets = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				throw new IllegalStateException("no wwsdata.xml");
			}
		};
		assertNull(WwsPayUtil.readXML(noAssets).getChannel());
	}
}
