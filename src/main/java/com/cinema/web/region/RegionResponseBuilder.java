/*
 * Fills a RegionResponse from parse events. A Regions start element appends an empty Region, and
 * the end of its istat_regione or regione child sets the id or name of that last Region.
 */
package com.cinema.web.region;

import com.cinema.model.Region;
import com.cinema.web.IResponseBuilder;

public class RegionResponseBuilder implements IResponseBuilder<RegionResponse> {

	public RegionResponse create() {
		return new RegionResponse();
	}
	
	public void onAttribute(String path, String attributeName, String value, RegionResponse regionResponse) {
	}
	
	public void onStartElement(String path, String name, RegionResponse regionResponse) {
		if ("/regionList/Regions".equals(path)) {
			Region r = new Region();
			regionResponse.addRegion(r);
		}
	}
	
	/**
	 * Unlike the exact start match above, these end paths are compared ignoring case, and the text
	 * is stored untrimmed.
	 */
	public void onEndElement(String path, String name, String text, RegionResponse regionResponse) {
		if ("/regionList/Regions/istat_regione".equalsIgnoreCase(path)) {
			regionResponse.lastRegion().setId(text);
		} else if ("/regionList/Regions/regione".equalsIgnoreCase(path)) {
			regionResponse.lastRegion().setName(text);
		}
	}
}
