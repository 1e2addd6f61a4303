/*
 * Province model that adds nothing to Property beyond a no-argument constructor and an id-and-name
 * constructor.
 */
package com.cinema.model;

public class Province extends Property {

	public Province()
	{
		super();
	}

	public Province(String id, String name)
	{
		super(id, name);
	}

}
