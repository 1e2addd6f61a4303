/*
 * Holds a trailer's format and dimension as trimmed strings, accepting null. It owns a
 * TrailerDetail created with it, so getTrailerDetail never returns null and callers fill the
 * detail in place.
 */
package com.cinema.model;

public class Trailer {

	private String format = null;
	private String dimension;

	private TrailerDetail detail = null;

	///////////////////////////////////////////////////////////////////////////
	public Trailer() {
		detail = new TrailerDetail();
	}

	///////////////////////////////////////////////////////////////////////////
	public void setFormat(String value) {
		// A null value is stored as null; any other value is stored trimmed.
		format = value;
		if (format != null)
			format = format.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getDimension() {
		return dimension;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setDimension(String value) {
		dimension = value;
		if (dimension != null)
			dimension = dimension.trim();
	}

	public String getFormat() {
		return format;
	}

	///////////////////////////////////////////////////////////////////////////
	public TrailerDetail getTrailerDetail() {
		return detail;
	}

} // class Trailer
