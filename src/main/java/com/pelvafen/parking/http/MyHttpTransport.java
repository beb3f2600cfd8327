package com.pelvafen.parking.http;

import org.ksoap2.transport.HttpTransportSE;

/**
 * ksoap2 transport to the app's SOAP service; Serializable, so it travels to UploadImage in the intent.
 */
public class MyHttpTransport extends HttpTransportSE {

	public MyHttpTransport() {
		super("http://soap.example:8080/services/AppService?wsdl");
	}
}
