/*
 * Holds the status and message of a plain reply. When SoapResponseBuilder fills it, status stays
 * null because only the message is set.
 */
package com.cinema.web.soap;

import com.cinema.web.model.Response;

public class SoapResponse extends Response {
	
	String status;
	String message;
	
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
