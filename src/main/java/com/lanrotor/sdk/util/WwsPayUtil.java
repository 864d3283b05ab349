/*
 * Builds WwsXMLData by SAX-parsing XML with WwsXMLContentHandler. The Context variant reads the
 * "wwsdata.xml" asset. It falls back to an empty object if the asset is missing or invalid. A
 * non-blank WWS_CHANNEL manifest meta-data value then replaces the parsed channel, so the manifest
 * takes precedence.
 */
package com.lanrotor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanrotor.sdk.data.WwsXMLData;
import com.lanrotor.sdk.xmlutil.WwsXMLContentHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 解析xml工具类
 */
public class WwsPayUtil {

	/**
	 * 读<code>InputStream</code>中的内容并转化为<code>WwsXMLData</code>
	 * 
	 * @return WwsXMLData
	 */
	public static WwsXMLData readXML(final InputStream inStream) {

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			WwsXMLContentHandler handler = new WwsXMLContentHandler();
			saxParser.parse(inStream, handler);
			return handler.getWwsData();
		} catch (Exception e) {
			// Any parse or configuration error yields null instead of throwing.
			return null;
		} finally {
			// The stream is closed whether parsing succeeds or fails.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取<code>Context</code> assets目录中的wwsdata.xml的内容并转化为<code>WwsXMLData</code>
	 */
	public static WwsXMLData readXML(Context context) {
		WwsXMLData wwsData = null;
		try {
			// A missing asset throws here, and the catch leaves wwsData null.
			InputStream inputstream = context.getAssets().open("wwsdata.xml");
			wwsData = WwsPayUtil.readXML(inputstream);
		} catch (Exception e) {
		}
		// This guarantees a non-null result, so callers can call getChannel directly.
		if (wwsData == null) {
			wwsData = new WwsXMLData();
		}
		String wwsChannel = getWWSChannel(context);
		// Whitespace-only values are ignored, so "  " keeps the XML channel.
		if (wwsChannel != null && wwsChannel.trim().length() > 0) {
			wwsData.setChannel(wwsChannel);
		}
		return wwsData;
	}

	/**
	 * 获取Manifest中的渠道号
	 * 
	 * @return channelID
	 */
	private static String getWWSChannel(Context context) {
		String channelID = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			if (appInfo == null || appInfo.metaData == null) {
				return null;
			}
			if (appInfo.metaData.get("WWS_CHANNEL") != null) {
				// Appending "" turns non-string meta-data values, such as integers, into text.
				channelID = appInfo.metaData.get("WWS_CHANNEL") + "";
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return channelID;
	}
}
