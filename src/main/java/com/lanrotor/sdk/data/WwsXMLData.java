package com.lanrotor.sdk.data;

/**
 * WWS渠道数据, read from assets/wwsdata.xml.
 */
public class WwsXMLData {

	private String channel;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
