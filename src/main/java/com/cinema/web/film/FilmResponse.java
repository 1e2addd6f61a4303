/*
 * Holds the films parsed from one list in document order; lastFilm throws
 * IndexOutOfBoundsException until the builder has added a film.
 */
package com.cinema.web.film;

import com.cinema.model.Film;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class FilmResponse extends Response {

	private ArrayList<Film> results = new ArrayList<Film>();

	public void addFilm(Film film) {
		this.results.add(film);
	}

	public Film lastFilm() {
		return this.results.get(this.results.size() - 1);
	}

	public ArrayList<Film> getResults() {
		return results;
	}

}
