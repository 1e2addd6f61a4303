/*
 * Collects trailers parsed from a preview feed, one per file entry.
 */
package com.cinema.web.infomovie;

import com.cinema.model.Trailer;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class TrailerResponse extends Response {

	private ArrayList<Trailer> trailers;

	public TrailerResponse() {
		trailers = new ArrayList<Trailer>();
	}

	public TrailerResponse(int resCode, String resMessage) {
		super(resCode, resMessage);
	}

	public void addTrailer(Trailer trailer) {
		this.trailers.add(trailer);
	}

	public Trailer getLastTrailer() {
		return (this.trailers.size() == 0 ? null : this.trailers
				.get(this.trailers.size() - 1));
	}

	/**
	 * Returns the first trailer whose format is exactly mp4 and whose size is also set, otherwise
	 * the last one, otherwise null when empty. For example, with [flv with size, mp4 without size,
	 * mp4 with size] it returns the third.
	 */
	public Trailer getCorrectTrailer() {

		if(this.trailers.size() != 0) {
			for(int i = 0; i< this.trailers.size(); i++) {
				if(this.trailers.get(i).getFormat() != null && this.trailers.get(i).getDimension() != null) {
					if(this.trailers.get(i).getFormat().equals("mp4"))
						return this.trailers.get(i);
				}
			}
			return this.trailers.get(this.trailers.size() - 1);
		}
		else
			return null;

	}

}
