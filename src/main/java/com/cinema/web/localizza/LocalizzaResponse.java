/*
 * Result of a cinema-location request: a list of Cinema objects that the parsing builder appends
 * to and then fills in through lastCinema.
 */
package com.cinema.web.localizza;

import com.cinema.model.Cinema;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class LocalizzaResponse extends Response {
	
	private ArrayList<Cinema> results = null;
	
	public LocalizzaResponse() {
		super();
		results = new ArrayList<Cinema>();
	}
	
	public LocalizzaResponse(int resCode, String resMessage) {
		super(resCode, resMessage);
	}
	
	public void addCinema(Cinema cinema) {
		results.add(cinema);
	}
	
	/**
	 * Returns the most recently added cinema; on an empty list get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public Cinema lastCinema() {
		return results.get(results.size() - 1);
	}

	public ArrayList<Cinema> getResults() {
		return results;
	}
}
