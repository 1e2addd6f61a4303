/*
 * Response holding one Mappa, created with it, that the builder fills during parsing.
 */
package com.cinema.web.mappa;

import com.cinema.model.Mappa;
import com.cinema.web.model.Response;

public class MappaResponse extends Response {

	private Mappa iMappa;
	
	public MappaResponse() {
		super();
		iMappa = new Mappa();
	}
	
	public Mappa getMappa() {
		return iMappa;
	}
}
