// Replacement for ksoap2 (SOAP client): writes bodyOut as a SOAP 1.1 request, reads the reply body into bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * toXml writes the body's properties as plain text elements, and parse keeps only the first body
 * element's direct children as strings; the version argument and dotNet are not read, unlike
 * ksoap2.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** the app sets false: properties are written without a namespace */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
	}

	public String toXml() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		xml.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(body.namespace).append("\">");
		for (int i = 0; i < body.names.size(); i++) {
			Object value = body.values.get(i);
			xml.append('<').append(body.names.get(i)).append('>');
			xml.append(value == null ? "" : escape(value.toString()));
			xml.append("</").append(body.names.get(i)).append('>');
		}
		xml.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "UTF-8");
		while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no SOAP Body in the reply");
			}
		}
		parser.nextTag();
		SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			result.addProperty(parser.getName(), parser.nextText());
		}
		bodyIn = result;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
