/*
 * Turns parse events into a ProvinceResponse. Each Provincie start element appends an empty
 * Province, and the end events of its istat_provincia and provincia children set the id and name
 * on that last Province.
 */
package com.cinema.web.province;

import com.cinema.model.Province;
import com.cinema.web.IResponseBuilder;

public class ProvinceResponseBuilder implements IResponseBuilder<ProvinceResponse> {

	public ProvinceResponse create() {
		return new ProvinceResponse();
	}
	
	public void onAttribute(String path, String attributeName, String value, ProvinceResponse provinceResponse) {
	}
	
	public void onStartElement(String path, String name, ProvinceResponse provinceResponse) {
		if ("/provincieList/Provincie".equals(path)) {
			Province p = new Province();
			provinceResponse.addProvince(p);
		}
	}
	
	/**
	 * Paths must match exactly, case included, and the text is stored as passed, without the
	 * trimming the schedule builder applies.
	 */
	public void onEndElement(String path, String name, String text, ProvinceResponse provinceResponse) {
		if ("/provincieList/Provincie/istat_provincia".equals(path)) {
			provinceResponse.lastProvince().setId(text);
		} else if ("/provincieList/Provincie/provincia".equals(path)) {
			provinceResponse.lastProvince().setName(text);
		}
	}
}
