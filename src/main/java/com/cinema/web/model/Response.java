/*
 * A plain holder of the HTTP status code and message that subclasses extend with parsed content;
 * isSuccessful is its only logic.
 */
package com.cinema.web.model;

/**
 * Base of every web service response. Communicator fills the HTTP status code and message after
 * the body is parsed; until then the code is 0 and the response is not successful.
 */
public class Response {

	private int responseCode = 0;
	private String responseMessage = null;

	public Response() {
		super();
	}

	public Response(int resCode, String resMessage) {
		responseCode = resCode;
		responseMessage = resMessage;
	}

	public void setResponseCode(int code) {
		responseCode = code;
	}

	public void setResponseMessage(String message) {
		responseMessage = message;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * True for an HTTP 2xx status.
	 */
	public boolean isSuccessful() {
		// E.g. 200 and 204 count as success; 0 (never set), 304 and 404 do not.
		return responseCode >= 200 && responseCode < 300;
	}

}
