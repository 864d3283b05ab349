package com.lanrotor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State the WWS SDK shares between its pages and download tasks.
 */
public class WwsSdkUtil {

	/** The downloads under way, by file name. */
	public static ThreadLocal<Map<String, Object>> threadLocalMaps = new ThreadLocal<Map<String, Object>>();
	/** The notification id of each download, by file name. */
	public static Map<String, Object> wwsMap = new ConcurrentHashMap<String, Object>();

	private static WwsSdkUtil wwsSdkUtil;

	public static WwsSdkUtil getWwsSdkUtil(Context context) {
		if (wwsSdkUtil == null) {
			wwsSdkUtil = new WwsSdkUtil();
		}
		return wwsSdkUtil;
	}

	/**
	 * The SDK's preferences; WwsNoticeActivity keeps each download's size here.
	 */
	public SharedPreferences getWwsSharedPreferences(Context context) {
		return context.getSharedPreferences("WwsSdk", Context.MODE_PRIVATE);
	}
}
