/*
 * Holds the regions parsed from a reply in arrival order. lastRegion returns the newest one and
 * throws IndexOutOfBoundsException when none has been added.
 */
package com.cinema.web.region;

import com.cinema.model.Region;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class RegionResponse extends Response {

	private ArrayList<Region> results = new ArrayList<Region>();
	
	public void addRegion(Region r) {
		results.add(r);
	}
	
	public Region lastRegion() {
		return results.get(results.size() - 1);
	}

	public ArrayList<Region> getResults() {
		return results;
	}
	
}
