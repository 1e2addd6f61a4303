/*
 * Holds the cinemas built during one parse. The builder appends an empty cinema per element and
 * then fills whichever was added last, so lastCinema throws IndexOutOfBoundsException before any
 * is added.
 */
package com.cinema.web.cinema;

import com.cinema.model.Cinema;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class CinemaResponse extends Response {
	private ArrayList<Cinema> results = null;

	public CinemaResponse() {
		results = new ArrayList<Cinema>();
	}

	public CinemaResponse(int resCode, String resMessage) {
		super(resCode, resMessage);
	}

	public void addCinema(Cinema cinema) {
		this.results.add(cinema);
	}

	public Cinema lastCinema() {
		return this.results.get(this.results.size() - 1);
	}

	public ArrayList<Cinema> getResults() {
		return results;
	}
}
