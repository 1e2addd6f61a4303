/*
 * Wraps the single InfoCinema that the builder fills field by field; the no-argument constructor
 * creates it up front, so no start element is needed.
 */
package com.cinema.web.infocinema;

import com.cinema.model.InfoCinema;
import com.cinema.web.model.Response;

public class InfoCinemaResponse extends Response {

	private InfoCinema infocinema;

	public InfoCinemaResponse() {
		infocinema = new InfoCinema();
	}

	public InfoCinemaResponse(int resCode, String resMessage) {
		super(resCode, resMessage);
	}

	public InfoCinema getInfoCinema() {
		return this.infocinema;
	}
}
