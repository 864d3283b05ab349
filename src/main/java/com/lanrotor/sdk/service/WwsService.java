/*
 * On creation, this started service compares the channel saved in the private "WwsChannel"
 * preferences with the current channel from readXML. It reports an install when no channel is
 * saved or the two differ. Any failure is caught and printed, so startup never throws.
 */
package com.lanrotor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.lanrotor.sdk.WwsChannel;
import com.lanrotor.sdk.util.WwsPayUtil;

public class WwsService extends Service {

	private SharedPreferences preferences;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			preferences = getSharedPreferences("WwsChannel", MODE_PRIVATE);
			String storedChannel = preferences.getString("wwschannel_1", null);
			String wwsChannel = WwsPayUtil.readXML(this).getChannel();
			// An empty saved value counts as missing, so a first run always reports.
			if (storedChannel == null || "".equals(storedChannel)) {
				reportChannelInstall(wwsChannel);
			} else {
				if (!storedChannel.equals(wwsChannel)) {
					reportChannelInstall(wwsChannel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报渠道安装统计
	 */
	private void reportChannelInstall(String wwsChannel) {
		WwsChannel.getWwsChannel(this).setStatisticsInstall(this, wwsChannel);
	}

}
