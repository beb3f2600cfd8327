// Replacement for ksoap2 (SOAP client): the envelope's request and reply bodies.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyIn;
	public Object bodyOut;

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
