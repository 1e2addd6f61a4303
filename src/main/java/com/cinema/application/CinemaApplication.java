/*
 * Holds app-wide selection state on the Application object: the chosen region, cinema, cinema
 * details, film, schedule and type string, plus a favourites list and a location manager, each a
 * plain field with a getter and setter. Every field stays null until its setter runs, so callers
 * must null-check the getters, and nothing is saved, so values last only as long as the process.
 */
package com.cinema.application;

import android.app.Application;
import android.location.LocationManager;

import com.cinema.model.Cinema;
import com.cinema.model.Film;
import com.cinema.model.InfoCinema;
import com.cinema.model.Region;
import com.cinema.model.Schedule;

import java.util.ArrayList;

public class CinemaApplication extends Application {


	private Region region =null;
	private Cinema cinema=null;
	private InfoCinema cinemaInfo=null;
	private Film film=null;
	private Schedule schedule=null;
	private ArrayList<Cinema> preferiti=null;
	private LocationManager locationManager;
	private String tipo=null;

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show through
	 * getPreferiti.
	 */
	public void setPreferiti(ArrayList<Cinema> pref)
	{
		preferiti=pref;
	}
	public ArrayList<Cinema> getPreferiti()
	{
		return preferiti;
	}

	
	public void setLocationManager(LocationManager loc)
	{
		this.locationManager = loc;
	}
	public LocationManager getLocationManager()
	{
		return locationManager;
	}
	
	public void setRegion(Region value)
	{
		region = value;
	}
	public Region getRegion()
	{
		return region;
	}
	
	public void setCinema(Cinema value)
	{
		cinema = value;
	}
	public Cinema getCinema()
	{
		return cinema;
	}
	
	
	public void setCinemaInfo(InfoCinema value)
	{
		this.cinemaInfo = value;
	}
	public InfoCinema getCinemaInfo()
	{
		return cinemaInfo;
	}

	public void setFilm(Film value)
	{
		film = value;
	}
	public Film getFilm()
	{
		return film;
	}
	
	public void setSchedule(Schedule value)
	{
		this.schedule = value;
	}
	public Schedule getSchedule()
	{
		return schedule;
	}

	public void setTipo(String value)
	{
		tipo = value;
	}
	public String getTipo()
	{
		return tipo;
	}
	

}
