package com.lanrotor.sdk;

import android.content.Context;
import android.util.Log;

/**
 * 渠道安装统计. The stored channel lets WwsService report each channel's install once.
 */
public class WwsChannel {

	private static WwsChannel wwsChannel;

	public static WwsChannel getWwsChannel(Context context) {
		if (wwsChannel == null) {
			wwsChannel = new WwsChannel();
		}
		return wwsChannel;
	}

	/**
	 * Reports the channel's install and stores it as "wwschannel_1" in the "WwsChannel"
	 * preferences. No statistics server is named, so the report goes to the log only.
	 */
	public void setStatisticsInstall(Context context, String channel) {
		Log.i("WwsChannel", "install reported for channel " + channel);
		context.getSharedPreferences("WwsChannel", Context.MODE_PRIVATE).edit().putString("wwschannel_1", channel).commit();
	}
}
