/*
 * Film model built on Property, adding the owning cinema's id, a trailer code and a Cinema
 * reference; its string setters keep null as is and trim anything else.
 */
package com.cinema.model;

public class Film extends Property {

	private String cinema_id=null;
	private String iCodTrailer=null;
	/**
	 * This object link is separate from cinema_id, and setting one does not update the other.
	 */
	private Cinema cinema=null;

	public Film()
	{
		super();
	}
	public Film(String id, String name)
	{
		super(id, name);
	}

	public void setCinemaId(String cinemaId) 
	{
		this.cinema_id = cinemaId;
		if(cinema_id!=null)
		{
			cinema_id = cinema_id.trim();
		}
	}
	public String getCinemaId() 
	{
		return cinema_id;
	}

	public void setCodTrailer(String value) 
	{
		this.iCodTrailer = value;
		if(iCodTrailer!=null)
		{
			iCodTrailer = iCodTrailer.trim();
		}
	}
	public String getCodTrailer() 
	{
		return iCodTrailer;
	}
	
	public void setCinema(Cinema value)
	{
		cinema = value;
	}
	public Cinema getCinema()
	{
		return cinema;
	}

}
