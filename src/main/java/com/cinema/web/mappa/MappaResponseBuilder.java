/*
 * Builds a MappaResponse, a seat map of sectors, seats and prices, from streamed XML events.
 * onStartElement creates a Settore for each settore element and a Posto or Prezzo inside the
 * latest sector. onAttribute then fills those latest objects from paths ending in @name, and
 * onEndElement sets the map-wide event id and row and column bounds. Every callback works on the
 * newest object, so events must arrive in document order, with each element's start reported
 * before its attributes.
 */
package com.cinema.web.mappa;

import com.cinema.model.Posto;
import com.cinema.model.Prezzo;
import com.cinema.model.Settore;
import com.cinema.web.IResponseBuilder;

public class MappaResponseBuilder implements IResponseBuilder<MappaResponse> {

	@Override
	public MappaResponse create() {
		return new MappaResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value, MappaResponse response) {
		// Sector attributes land on lastSettore, which is the right sector only because
		// onStartElement for that same element has already appended it.
		if ("/SalaEvento/settore/@odp".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			s.setOdp(value);
		} else if ("/SalaEvento/settore/@nome".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			s.setNome(value);
		} else if ("/SalaEvento/settore/posti/posto/@idposto".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = s.lastPosto();
			p.setIdposto(value);
		} else if ("/SalaEvento/settore/posti/posto/@ordine_ven".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = s.lastPosto();
			p.setOrdine_ven(value);
		} else if ("/SalaEvento/settore/posti/posto/@fila".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = s.lastPosto();
			// fila, colonna and status are trimmed and parsed as decimal integers, so " 7 " gives
			// 7; a blank or non-numeric value throws NumberFormatException.
			p.setFila(Integer.parseInt(value.trim()));
		} else if ("/SalaEvento/settore/posti/posto/@colonna".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = s.lastPosto();
			p.setColonna(Integer.parseInt(value.trim()));
		} else if ("/SalaEvento/settore/posti/posto/@status".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = s.lastPosto();
			p.setStatus(Integer.parseInt(value.trim()));
		} else if ("/SalaEvento/settore/prezzi/prezzo/@idbiglietto".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setIdbiglietto(value);
		} else if ("/SalaEvento/settore/prezzi/prezzo/@idtipobigl".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setIdtipobigl(value);
		} else if ("/SalaEvento/settore/prezzi/prezzo/@prezzo".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			// Prices and supplements go through Float.parseFloat, so "7.50" gives 7.5, while a
			// comma decimal such as "7,50" throws NumberFormatException.
			p.setPrezzo(Float.parseFloat(value.trim()));
		} else if ("/SalaEvento/settore/prezzi/prezzo/@supplemento".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setSupplemento(Float.parseFloat(value.trim()));
		} else if ("/SalaEvento/settore/prezzi/prezzo/@descr_posto".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setDescr_posto(value);
		} else if ("/SalaEvento/settore/prezzi/prezzo/@biglietto".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setBiglietto(value);
		} else if ("/SalaEvento/settore/prezzi/prezzo/@tipo".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = s.lastPrezzo();
			p.setTipo(value);
		}
	}

	@Override
	public void onEndElement(String path, String name, String text, MappaResponse response) {
		// Map-level values come from element text rather than attributes; the four bounds are
		// trimmed and parsed as integers like the seat coordinates.
		if ("/SalaEvento/idevento".equals(path)) {
			response.getMappa().setIdevento(text);
		} else if ("/SalaEvento/min_colonna".equals(path)) {
			response.getMappa().setMin_colonna(Integer.parseInt(text.trim()));
		} else if ("/SalaEvento/max_colonna".equals(path)) {
			response.getMappa().setMax_colonna(Integer.parseInt(text.trim()));
		} else if ("/SalaEvento/min_fila".equals(path)) {
			response.getMappa().setMin_fila(Integer.parseInt(text.trim()));
		} else if ("/SalaEvento/max_fila".equals(path)) {
			response.getMappa().setMax_fila(Integer.parseInt(text.trim()));
		}
	}

	@Override
	public void onStartElement(String path, String name, MappaResponse response) {
		if ("/SalaEvento/settore".equals(path)) {
			Settore settore = new Settore();
			response.getMappa().addSettore(settore);
		} else if ("/SalaEvento/settore/posti/posto".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Posto p = new Posto();
			s.addPosto(p);
		} else if ("/SalaEvento/settore/prezzi/prezzo".equals(path)) {
			Settore s = response.getMappa().lastSettore();
			Prezzo p = new Prezzo();
			s.addPrezzo(p);
		}
	}
}
