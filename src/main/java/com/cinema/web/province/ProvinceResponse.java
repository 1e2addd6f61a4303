/*
 * Holds the provinces parsed from a reply, in the order they were added, so that a builder can
 * fill in the newest one.
 */
package com.cinema.web.province;

import com.cinema.model.Province;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class ProvinceResponse extends Response {

	private ArrayList<Province> results = new ArrayList<Province>();
	
	public void addProvince(Province s) {
		results.add(s);
	}
	
	/**
	 * Throws IndexOutOfBoundsException when no province has been added yet.
	 */
	public Province lastProvince() {
		return results.get(results.size() - 1);
	}

	public ArrayList<Province> getResults() {
		return results;
	}
	
}
