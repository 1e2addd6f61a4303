/*
 * Stores four text fields of a trailer (url, width, duration, pub_date) as strings, with no
 * parsing. Each setter keeps null as null and trims any other value, and all fields start null.
 */
package com.cinema.model;

public class TrailerDetail  {

	private String  width;	
	private String url;
    private String duration;
    private String pub_date;

	/**
	 * For example, " clip.mp4 " is stored as "clip.mp4".
	 */
	public void seturl(String value) {
		url = value;
		if (url != null)
			url = url.trim();
	}
	
	public String geturl() {
		return url;
	}	
	
	///////////////////////////////////////////////////////////////////////////
	public void setwidth(String value) {
		width = value;
		if (width != null)
			width = width.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getwidth() {
		return width;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	public void setduration(String value) {
		duration = value;
		if (duration != null)
			duration = duration.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getduration() {
		return duration;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void setpub_date(String value) {
		pub_date = value;
		if (pub_date != null)
			pub_date = pub_date.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getpub_date() {
		return pub_date;
	}
	

} // class TrailerDetail
