/*
 * Holds image data read as text; setImageData trims surrounding whitespace and keeps null as null.
 */
package com.cinema.web.infomovie;

import com.cinema.web.model.Response;

public class EventImageResponse extends Response {
	private String binary = null;
	
	public void setImageData(String data) {
		this.binary = data;
		if (this.binary != null) {
			this.binary = this.binary.trim();
		}
	}
	
	public String getImageData() {
		return binary;
	}
	
}
