/*
 * Builds an InfoMovieResponse from an event detail list. Each evento start element appends an
 * empty InfoMovie, and the end of each known child copies its text unchanged into that latest
 * entry.
 */
package com.cinema.web.infomovie;

import com.cinema.model.InfoMovie;
import com.cinema.web.IResponseBuilder;

public class InfoMovieResponseBuilder implements IResponseBuilder<InfoMovieResponse>{

	
	@Override
	public InfoMovieResponse create() {
		return new InfoMovieResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			InfoMovieResponse response) {
		return;
	}

	@Override
	public void onEndElement(String path, String name, String text,
			InfoMovieResponse response) {
		
		// The checks are separate ifs, but the paths are all distinct, so at most one matches.
		// Each calls a setter on getLastInfoMovie directly, so a child that ends before any evento
		// start gets null and throws NullPointerException.
		if("/eventListDetail/eventi/evento/idevento".equals(path)) {
			response.getLastInfoMovie().setidevento(text);
		}
		if("/eventListDetail/eventi/evento/titolo".equals(path)) {
			response.getLastInfoMovie().settitolo(text);
		}
		if("/eventListDetail/eventi/evento/titolo_film".equals(path)) {
			response.getLastInfoMovie().settitolo_film(text);
		}
		if("/eventListDetail/eventi/evento/anno".equals(path)) {
			response.getLastInfoMovie().setanno(text);
		}
		if("/eventListDetail/eventi/evento/regista".equals(path)) {
			response.getLastInfoMovie().setregista(text);
		}
		if("/eventListDetail/eventi/evento/durata".equals(path)) {
			response.getLastInfoMovie().setdurata(text);
		}
		if("/eventListDetail/eventi/evento/genere".equals(path)) {
			response.getLastInfoMovie().setgenere(text);
		}
		if("/eventListDetail/eventi/evento/attori".equals(path)) {
			response.getLastInfoMovie().setattori(text);
		}
		if("/eventListDetail/eventi/evento/trama".equals(path)) {
			response.getLastInfoMovie().settrama(text);
		}
	}

	@Override
	public void onStartElement(String path, String name,
			InfoMovieResponse response) {
		// Children of evento rely on this entry existing before they end.
		if("/eventListDetail/eventi/evento".equals(path)) {
			InfoMovie info = new InfoMovie();
			response.addInfoMovie(info);
		}
	}

}
