/*
 * Carries the status and message text of a reservation reply; both stay null until a builder sets
 * them.
 */
package com.cinema.web.reservation;

import com.cinema.web.model.Response;

public class ReserveResponse extends Response {
	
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
