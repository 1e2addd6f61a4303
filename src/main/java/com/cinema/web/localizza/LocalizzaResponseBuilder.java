/*
 * Turns streamed XML parse events for a cinema distance list into a LocalizzaResponse.
 * onStartElement appends an empty Cinema for each /cinemasDistanceList/cinemas element, and
 * onEndElement then writes each child's text onto that last cinema, so child elements must be
 * reported after their parent's start event. Attributes are ignored.
 */
package com.cinema.web.localizza;

import com.cinema.model.Cinema;
import com.cinema.web.IResponseBuilder;

public class LocalizzaResponseBuilder implements IResponseBuilder<LocalizzaResponse> {

	@Override
	public LocalizzaResponse create() {
		return new LocalizzaResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value, LocalizzaResponse response) {
		
	}
	
	/**
	 * Paths are absolute from the document root; any path not listed is silently dropped, and text
	 * is stored as given except where noted.
	 */
	@Override
	public void onEndElement(String path, String name, String text, LocalizzaResponse response) {
		// /cinemasDistanceList/cinemas/id_cinema
		// /cinemasDistanceList/cinemas/cinema
		// /cinemasDistanceList/cinemas/prenotazioni
		// /cinemasDistanceList/cinemas/cinecard
		// /cinemasDistanceList/cinemas/num_prenotazioni
		// /cinemasDistanceList/cinemas/sale
		// /cinemasDistanceList/cinemas/posti
		// /cinemasDistanceList/cinemas/latitudine
		// /cinemasDistanceList/cinemas/longitudine
		// /cinemasDistanceList/cinemas/distance
		
		if ("/cinemasDistanceList/cinemas/id_cinema".equals(path)) {
			response.lastCinema().setId(text);
		} else if ("/cinemasDistanceList/cinemas/cinema".equals(path)) {
			// The same element text becomes both the display name and the icon name.
			response.lastCinema().setName(text);
			response.lastCinema().setIconName(text);
		} else if ("/cinemasDistanceList/cinemas/prenotazioni".equals(path)) {
			// Only trimmed text equal to true, in any case, gives true; empty text or any other
			// value, such as 1, gives false.
			response.lastCinema().setPrenotazioni(text.trim().equalsIgnoreCase("true") ? true : false);
		} else if ("/cinemasDistanceList/cinemas/cinecard".equals(path)) {
			response.lastCinema().setCinecard(text.trim().equalsIgnoreCase("true") ? true : false);
		} else if ("/cinemasDistanceList/cinemas/num_prenotazioni".equals(path)) {
			// Trimmed text must be a decimal integer: " 3 " gives 3, while empty or non-numeric
			// text throws NumberFormatException to the caller.
			response.lastCinema().setNumPrenotazioni(Integer.parseInt(text.trim()));
		} else if ("/cinemasDistanceList/cinemas/sale".equals(path)) {
			response.lastCinema().setSale(text);
		} else if ("/cinemasDistanceList/cinemas/posti".equals(path)) {
			response.lastCinema().setPosti(text);
		} else if ("/cinemasDistanceList/cinemas/latitudine".equals(path)) {
			response.lastCinema().setLatitudine(text);
		} else if ("/cinemasDistanceList/cinemas/longitudine".equals(path)) {
			response.lastCinema().setLongitudine(text);
		} else if ("/cinemasDistanceList/cinemas/distance".equals(path)) {
			response.lastCinema().setDistance(text);
		}
	}

	@Override
	public void onStartElement(String path, String name, LocalizzaResponse response) {
		// Only the cinemas element itself starts a new record; its children reuse that record via
		// lastCinema.
		if ("/cinemasDistanceList/cinemas".equals(path)) {
			Cinema cinema = new Cinema();
			response.addCinema(cinema);
		}
	}
}
