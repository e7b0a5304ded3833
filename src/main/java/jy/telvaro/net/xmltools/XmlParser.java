package jy.telvaro.net.xmltools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jy.telvaro.tools.CommonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	XmlData result = null;
	XmlPullParser parser = null;

	public XmlParser(){
		this.result = new XmlData();
	}
	
	private XmlData parseRoot(XmlPullParser paramXmlPullParser) throws IOException, XmlPullParserException {
		String types = null;
		paramXmlPullParser.require(2, null, "HX");
		this.result.setValue("terminalPhysicalNo", paramXmlPullParser.getAttributeValue(null, "terminalPhysicalNo"));
		while (true) {
			if (paramXmlPullParser.next() == XmlPullParser.END_TAG) {
				break;
			}
			if (paramXmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				types = paramXmlPullParser.getName();
				if ("respCode".equals(types)) {
					this.result.setRespCode(paramXmlPullParser.nextText());
				} else if ("respDesc".equals(types)) {
					this.result.setRespDesc(paramXmlPullParser.nextText());
				} else if ("misc".equals(types)) {
					this.result.setMisc(paramXmlPullParser.nextText());
				} else if ("msgExt".equals(types)) {
					this.result.setMsgExt(paramXmlPullParser.nextText());
				} else if (MessageCodec.isListTag(types)) {
					this.result.addListData(parseList(paramXmlPullParser, types));
				} else {
					this.result.setValue(types, paramXmlPullParser.nextText());
				}
			}
		}
		return this.result;
	}

	private XmlData parseList(XmlPullParser paramXmlPullParser, String paramString) throws IOException, XmlPullParserException {
		String types = null;
		paramXmlPullParser.require(2, null, paramString);
		XmlData data = new XmlData();
		while (true) {
			if (paramXmlPullParser.next() == XmlPullParser.END_TAG) {
				break;
			}
			if (paramXmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				types = paramXmlPullParser.getName();
				if (MessageCodec.isChildTag(types)) {
					data.addListData(parseList(paramXmlPullParser, types));
				} else {
					data.setValue(types, paramXmlPullParser.nextText());
				}
			}
		}
		paramXmlPullParser.require(3, null, paramString);
		return data;
	}

	public XmlData parseStream(InputStream paramInputStream) {
		XmlData result = null;
		if (paramInputStream == null) {
			return result;
		}
		try {
			XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			localXmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			localXmlPullParser.setInput(paramInputStream, "utf-8");
			localXmlPullParser.nextTag();
			this.result = parseRoot(localXmlPullParser);
			result = this.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public XmlData parseString(String paramString) {
		XmlData result = null;
		if (CommonUtils.isBlank(paramString)) {
			return result;
		}
		try {
			XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			localXmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			localXmlPullParser.setInput(new ByteArrayInputStream(paramString.getBytes()), "utf-8");
			localXmlPullParser.nextTag();
			this.result = parseRoot(localXmlPullParser);
			result = this.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
