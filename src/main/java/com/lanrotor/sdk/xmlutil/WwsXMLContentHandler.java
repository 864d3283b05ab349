package com.lanrotor.sdk.xmlutil;

import com.lanrotor.sdk.data.WwsXMLData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the text of the channel element of wwsdata.xml into a WwsXMLData.
 */
public class WwsXMLContentHandler extends DefaultHandler {

	private WwsXMLData wwsData = new WwsXMLData();
	private StringBuilder text;

	public WwsXMLData getWwsData() {
		return wwsData;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text = "channel".equals(qName) ? new StringBuilder() : null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text != null) {
			wwsData.setChannel(text.toString().trim());
			text = null;
		}
	}
}
