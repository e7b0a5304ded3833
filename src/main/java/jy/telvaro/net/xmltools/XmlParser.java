/*
 * Turns a reply XML document into an XmlData tree with a pull parser. The root must be HX. Its
 * simple children become key-value pairs or envelope fields, and tags listed in MessageCodec
 * become nested XmlData nodes, read recursively. The result object is created once per parser, so
 * a second parse on the same instance writes into the same tree: values are overwritten and list
 * entries appended.
 */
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
	
	private XmlData parseRoot(XmlPullParser parser) throws IOException, XmlPullParserException {
		String types = null;
		// Fails unless the current event is the start of HX; terminalPhysicalNo is stored even
		// when absent, as a null value.
		parser.require(XmlPullParser.START_TAG, null, "HX");
		this.result.setValue("terminalPhysicalNo", parser.getAttributeValue(null, "terminalPhysicalNo"));
		while (true) {
			// nextText and parseList both leave the parser on the child's end tag, so the next
			// END_TAG seen here is the root's own. Text and whitespace events fall through.
			if (parser.next() == XmlPullParser.END_TAG) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				types = parser.getName();
				if ("respCode".equals(types)) {
					this.result.setRespCode(parser.nextText());
				} else if ("respDesc".equals(types)) {
					this.result.setRespDesc(parser.nextText());
				} else if ("misc".equals(types)) {
					this.result.setMisc(parser.nextText());
				} else if ("msgExt".equals(types)) {
					this.result.setMsgExt(parser.nextText());
				} else if (MessageCodec.isListTag(types)) {
					this.result.addListData(parseList(parser, types));
				} else {
					// Any other tag becomes a value keyed by its name; a repeated tag overwrites
					// the earlier value.
					this.result.setValue(types, parser.nextText());
				}
			}
		}
		return this.result;
	}

	/**
	 * Reads one list or child node into a new XmlData, recursing for child tags; parents append
	 * each result, so repeated tags keep document order.
	 */
	private XmlData parseList(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
		String types = null;
		parser.require(XmlPullParser.START_TAG, null, tag);
		XmlData data = new XmlData();
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				types = parser.getName();
				if (MessageCodec.isChildTag(types)) {
					data.addListData(parseList(parser, types));
				} else {
					data.setValue(types, parser.nextText());
				}
			}
		}
		// Confirms that the loop stopped on this node's own closing tag.
		parser.require(XmlPullParser.END_TAG, null, tag);
		return data;
	}

	public XmlData parseStream(InputStream in) {
		XmlData result = null;
		if (in == null) {
			return result;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			parser.setInput(in, "utf-8");
			parser.nextTag();
			this.result = parseRoot(parser);
			result = this.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public XmlData parseString(String xml) {
		XmlData result = null;
		// Blank or null input returns null without parsing; any parse error is printed and also
		// yields null.
		if (CommonUtils.isBlank(xml)) {
			return result;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
			parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
			parser.nextTag();
			this.result = parseRoot(parser);
			result = this.result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
