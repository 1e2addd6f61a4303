/*
 * Builds a FilmResponse from a film list, creating one Film per Films element and filling its id,
 * trailer code and title from child elements.
 */
package com.cinema.web.film;

import com.cinema.model.Film;
import com.cinema.web.IResponseBuilder;

public class FilmResponseBuilder implements IResponseBuilder<FilmResponse> {

	/**
	 * Cinema id taken from the id_cinema element, held on the builder rather than the response, so
	 * it persists across parses by the same instance.
	 */
	private String cinema_id = null;
	
	@Override
	public FilmResponse create() {
		return new FilmResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			FilmResponse response) {
		return;
	}

	@Override
	public void onEndElement(String path, String name, String text,
			FilmResponse response) {

		if ("/filmList/Films/iCodFilm".equals(path)) {
			response.lastFilm().setId(text);
		}
		else if ("/filmList/Films/iCodTrailer".equals(path)) {
			response.lastFilm().setCodTrailer(text);
		}
		else if ("/filmList/Films/TitoloFilm".equals(path)) {
			response.lastFilm().setName(text);
		}
		else if ("/filmList/id_cinema".equals(path)) {
			cinema_id = text.trim();
		}
	}

	@Override
	public void onStartElement(String path, String name, FilmResponse response) {
		if ("/filmList/Films".equals(path)) {
			Film film = new Film();
			// The id is copied at start time, so films that come before the id_cinema element get
			// the earlier value or null.
			film.setCinemaId(cinema_id);
			response.addFilm(film);
		}

	}
}
