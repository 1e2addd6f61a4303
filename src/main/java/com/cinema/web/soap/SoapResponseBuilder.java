/*
 * Reads a reply whose root is a single string element. The text at that element's end event,
 * matched ignoring case, becomes the message, and every other event is ignored.
 */
package com.cinema.web.soap;

import com.cinema.web.IResponseBuilder;

public class SoapResponseBuilder implements IResponseBuilder<SoapResponse> {

	public SoapResponse create() {
		return new SoapResponse();
	}
	
	public void onAttribute(String path, String attributeName, String value, SoapResponse soapResponse) {
	}
	
	public void onStartElement(String path, String name, SoapResponse soapResponse) {
	}
	
	public void onEndElement(String path, String name, String text, SoapResponse soapResponse) {
		if ("/string".equalsIgnoreCase(path)) {
			soapResponse.setMessage(text);
		}
	}
}
