/*
 * Contract for a seat section: its name, a price looked up by ticket-type id, and a string price
 * map.
 */
package com.cinema.model;

import java.util.HashMap;

public interface IPosto
{
	public float getPrice(String idtipobigl);
	public HashMap<String, String> getPrezzi();
	public String getSectionName();
}
