/*
 * Returns channel data from WwsPayUtil.readXML, letting one caller through this method at a time.
 */
package com.lanrotor.sdk.data;

import android.content.Context;

import com.lanrotor.sdk.util.WwsPayUtil;

public class WwsReadXml {

	/**
	 * 获取WWS渠道数据
	 */
	public synchronized static WwsXMLData getXmlData(Context context) {
		return WwsPayUtil.readXML(context);
	}

}
