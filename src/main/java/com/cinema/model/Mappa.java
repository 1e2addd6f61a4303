/*
 * Seat-map layout for one event: an event id, row and column bounds, and an ordered list of
 * Settore sections built up by addSettore. The constructor creates the list, and lastSettore
 * returns the section added most recently, or null when none exist.
 */
package com.cinema.model;

import java.util.ArrayList;

public class Mappa
{
	
private String idevento=null;
/**
 * All four bounds start at 0 and are set independently; nothing checks that a minimum is not above
 * its maximum.
 */
private int min_colonna=0;
private int max_colonna=0;
private int min_fila=0;
private int max_fila=0;

private ArrayList<Settore> settori=null;




public Mappa()
{
	settori = new ArrayList<Settore>();
}

public void addSettore(Settore settore)
{
	if(settori==null)
		settori = new ArrayList<Settore>();
	settori.add(settore);
}

public Settore lastSettore()
{
	// Returns the tail element, so code that fills the map can keep adding to the current section
	// through this reference.
	return settori.size()<=0?null:settori.get(settori.size()-1);
}
public ArrayList<Settore> getSettori()
{
	return settori;
}


public void setIdevento(String value)
{
	// Trims the id, so a null argument throws NullPointerException.
	idevento=value.trim();
}
public String getIdevento()
{
	return idevento;
}



public void setMin_colonna(int value)
{
	min_colonna=value;
}
public int getMin_colonna()
{
	return min_colonna;
}
public void setMax_colonna(int value)
{
	max_colonna=value;
}
public int getMax_colonna()
{
	return max_colonna;
}

public void setMin_fila(int value)
{
	min_fila=value;
}
public int getMin_fila()
{
	return min_fila;
}
public void setMax_fila(int value)
{
	max_fila=value;
}
public int getMax_fila()
{
	return max_fila;
}

}
