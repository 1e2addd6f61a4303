/*
 * Model of a cinema venue built on Property. It keeps hall and seat counts as trimmed strings,
 * parses its coordinates from text, and holds a distance string, booking and card flags, a
 * per-cinema booking limit and an optional Region. Its string and coordinate setters all call trim
 * first, so they require non-null input.
 */
package com.cinema.model;

import com.cinema.common.Constants;

import java.io.Serializable;

public class Cinema extends Property implements Serializable
{

	private String sale;
	private String posti;
	private double latitudine;
	private double longitudine;
	private String distance;
	private String city_id;
	private String city_name;
	private boolean prenotazioni;
	private boolean cinecard;
	/**
	 * Starts at Constants.MAX_BOOKED_SEAT (8) and keeps that cap unless setNumPrenotazioni
	 * replaces it.
	 */
	private int num_prenotazioni=Constants.MAX_BOOKED_SEAT;
	private Region region=null;
	private String image_id;	

	/**
	 * Normalises the inherited icon name: it trims, lowercases, and then removes every "uci" and
	 * every space. For example, " UCI Sala 2.PNG " becomes "uci sala 2.png", then "sala2.png",
	 * then "sala2" after the suffix cut. value must be non-null because trim runs first.
	 */
	@Override
	public void setIconName(String value)
	{
		iconName = value.trim().toLowerCase();
		if(iconName==null)
			iconName = "";
		iconName=iconName.replace("uci", "");
		iconName=iconName.replace(" ", "");
		// A trailing ".png" is cut: "sala2.png" becomes "sala2".
		if(iconName.endsWith(".png"))
			iconName = iconName.substring(0, iconName.length()-4);
		
	}

	public void setRegion(Region value)
	{
		region=value;
	}
	public Region getRegion()
	{
		return region;
	}
	public void setPrenotazioni(boolean value)
	{
		prenotazioni=value;
	}
	public boolean isPrenotazioni()
	{
		return prenotazioni;
	}
	public void setCinecard(boolean value)
	{
		cinecard=value;
	}
	public boolean isCinecard()
	{
		return cinecard;
	}
	public void setNumPrenotazioni(int value)
	{
		num_prenotazioni=value;
	}
	public int getNumPrenotazioni()
	{
		return num_prenotazioni;
	}


	/**
	 * Trims the text, so a null argument throws NullPointerException.
	 */
	public void setSale(String value)
	{
		sale=value.trim();
	}
	public String getSale()
	{
		return sale;
	}

	public void setPosti(String value)
	{
		posti=value.trim();
	}
	public String getPosti()
	{
		return posti;
	}
	/**
	 * Parses the trimmed text with Double.parseDouble. Null throws NullPointerException and
	 * non-numeric text throws NumberFormatException, and in both cases the old value is kept.
	 */
	public void setLatitudine(String value)
	{
		latitudine=Double.parseDouble(value.trim());
	}
	public double getLatitudine()
	{
		return latitudine;
	}

	public void setLongitudine(String value)
	{
		longitudine=Double.parseDouble(value.trim());
	}
	public double getLongitudine()
	{
		return longitudine;
	}
	public void setDistance(String value)
	{
		distance=value.trim();
	}
	public String getDistance()
	{
		return distance;
	}

}
