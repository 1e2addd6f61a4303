/*
 * Collects event details in document order; getLastInfoMovie returns null rather than throwing
 * when no event has been added yet.
 */
package com.cinema.web.infomovie;

import com.cinema.model.InfoMovie;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class InfoMovieResponse extends Response {

	private ArrayList<InfoMovie> list = new ArrayList<InfoMovie>();

	
	
	public ArrayList<InfoMovie> getResults() {
		return list;
	}
	
	public void addInfoMovie(InfoMovie info)
	{
		list.add(info);
	}

	public InfoMovie getLastInfoMovie()
	{
		return (list.size() == 0?null:list.get(list.size() - 1));
	}
			
}
