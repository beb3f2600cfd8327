// Replacement for ksoap2 (SOAP client): POSTs the envelope with HttpURLConnection (JVM proxy applies); Serializable.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * call writes the envelope's XML, then parses the reply into that envelope's bodyIn before
 * returning.
 */
public class HttpTransportSE implements Serializable {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		URLConnection connection = new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.toXml().getBytes("UTF-8"));
		}
		try (InputStream in = connection.getInputStream()) {
			envelope.parse(in);
		}
	}
}
