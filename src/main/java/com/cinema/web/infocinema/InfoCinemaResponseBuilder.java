/*
 * Fills the one InfoCinema of an InfoCinemaResponse from the children of the InfoCinema root, with
 * each end element setting the matching field. Text fields are stored as given, flags and counts
 * are parsed after trimming, and coordinates are normalised. Attributes and start elements carry
 * nothing.
 */
package com.cinema.web.infocinema;

import com.cinema.web.IResponseBuilder;

public class InfoCinemaResponseBuilder implements
		IResponseBuilder<InfoCinemaResponse> {

	@Override
	public InfoCinemaResponse create() {
		return new InfoCinemaResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			InfoCinemaResponse response) {
		// Nessun attributo esistente
	}

	@Override
	public void onEndElement(String path, String name, String text,
			InfoCinemaResponse response) {

		if ("/InfoCinema/id_cinema".equals(path)) {
			response.getInfoCinema().setId_cinema(text);
		} else if ("/InfoCinema/nome".equals(path)) {
			response.getInfoCinema().setNome(text);
		} else if ("/InfoCinema/citta".equals(path)) {
			response.getInfoCinema().setCitta(text);
		} else if ("/InfoCinema/indirizzo".equals(path)) {
			response.getInfoCinema().setIndirizzo(text);
		} else if ("/InfoCinema/telefono".equals(path)) {
			response.getInfoCinema().setTelefono(text);
		} else if ("/InfoCinema/fax".equals(path)) {
			response.getInfoCinema().setFax(text);
		} else if ("/InfoCinema/web_site".equals(path)) {
			response.getInfoCinema().setWeb_site(text);
		} else if ("/InfoCinema/telefono_call_center".equals(path)) {
			response.getInfoCinema().setTelefono_call_center(text);
		} else if ("/InfoCinema/telefono_info_programmazione".equals(path)) {
			response.getInfoCinema().setTelefono_info_programmazione(text);
		} else if ("/InfoCinema/prenotazioni".equals(path)) {
			// Boolean.parseBoolean accepts "true" in any case and returns false for every other
			// text, so an unexpected value silently becomes false.
			response.getInfoCinema().setPrenotazioni(Boolean.parseBoolean(text.trim()));
		} else if ("/InfoCinema/cinecard".equals(path)) {
			response.getInfoCinema().setCinecard(Boolean.parseBoolean(text.trim()));
		} else if ("/InfoCinema/acquisti".equals(path)) {
			response.getInfoCinema().setAcquisti(Boolean.parseBoolean(text.trim()));
		} else if ("/InfoCinema/max_prenotazioni".equals(path)) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and the
			// exception propagates out of this callback for all three counts.
			response.getInfoCinema().setMax_prenotazioni(Integer.parseInt(text.trim()));
		} else if ("/InfoCinema/sale".equals(path)) {
			response.getInfoCinema().setSale(Integer.parseInt(text.trim()));
		} else if ("/InfoCinema/posti".equals(path)) {
			response.getInfoCinema().setPosti(Integer.parseInt(text.trim()));
		} else if ("/InfoCinema/latitudine".equals(path)) {
			// A decimal comma is turned into a point, so "45,1234" becomes "45.1234"; the value
			// stays a string.
			response.getInfoCinema().setLatitudine(text.trim().replace(",", "."));
		} else if ("/InfoCinema/longitudine".equals(path)) {
			response.getInfoCinema().setLongitudine(text.trim().replace(",", "."));
		}
	}

	/**
	 * There is nothing to do here, since the single InfoCinema already exists from the response
	 * constructor.
	 */
	@Override
	public void onStartElement(String path, String name,
			InfoCinemaResponse response) {
		// Nessun elemento di tipo lista

	}

}
