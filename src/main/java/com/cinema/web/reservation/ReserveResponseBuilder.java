/*
 * Fills a ReserveResponse from the end events of the status and message elements under results,
 * matched ignoring case. Start and attribute events are ignored, so only those two texts are read.
 */
package com.cinema.web.reservation;

import com.cinema.web.IResponseBuilder;

public class ReserveResponseBuilder implements IResponseBuilder<ReserveResponse> {

	public ReserveResponse create() {
		return new ReserveResponse();
	}
	
	public void onAttribute(String path, String attributeName, String value, ReserveResponse reserveResponse) {
	}
	
	public void onStartElement(String path, String name, ReserveResponse reserveResponse) {
	}
	
	public void onEndElement(String path, String name, String text, ReserveResponse reserveResponse) {
		if ("/results/status".equalsIgnoreCase(path)) {
			reserveResponse.setStatus(text);
		} else if ("/results/message".equalsIgnoreCase(path)) {
			reserveResponse.setMessage(text);
		}
	}
}
