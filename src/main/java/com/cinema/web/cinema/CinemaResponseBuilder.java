/*
 * Turns a cinema region list document into a CinemaResponse of cinemas. Each start of a cinemas
 * element appends a fresh Cinema. Each later end element writes its text into the most recently
 * appended one, so field elements must sit inside a cinemas element. Elements outside cinemas,
 * such as the region and date, are ignored.
 */
package com.cinema.web.cinema;

import com.cinema.model.Cinema;
import com.cinema.web.IResponseBuilder;

public class CinemaResponseBuilder implements
		IResponseBuilder<CinemaResponse> {

	/*
	 * 
	 * <?xml version="1.0" encoding="iso-8859-1"?>
<cinemaRegionList>

<regione>Piemonte</regione>
<data>27/03/2014</data>

<cinemas>
<id_cinema>2</id_cinema>
<cinema>Asti</cinema>
<prenotazioni>true</prenotazioni>
<cinecard>true</cinecard>
<num_prenotazioni>8</num_prenotazioni>
<sale>6</sale>
<posti>1237</posti>
<latitudine>xx.xxxxxxxxx</latitudine>
<longitudine>yy.yyyyyyyyy</longitudine>
</cinemas>

</cinemaRegionList>
	 */

	@Override
	public CinemaResponse create() {
		return new CinemaResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			CinemaResponse response) {

	}

	@Override
	public void onEndElement(String path, String name, String text,
			CinemaResponse response) {
		if("/cinemaRegionList/cinemas/id_cinema".equals(path)) {
			response.lastCinema().setId(text);
		}
		else if("/cinemaRegionList/cinemas/cinema".equals(path)) {
			response.lastCinema().setName(text);
			// The display name also serves as the icon name, so both get the same text.
			response.lastCinema().setIconName(text);
		}
		else if("/cinemaRegionList/cinemas/prenotazioni".equals(path)) {
			// Case and surrounding spaces are ignored, so " TRUE " gives true; any other text,
			// including empty text, gives false.
			response.lastCinema().setPrenotazioni(text.trim().equalsIgnoreCase("true"));
		}
		else if("/cinemaRegionList/cinemas/cinecard".equals(path)) {
			response.lastCinema().setCinecard(text.trim().equalsIgnoreCase("true"));
		}
		else if("/cinemaRegionList/cinemas/num_prenotazioni".equals(path)) {
			// Empty or non-integer text after trimming makes Integer.parseInt throw
			// NumberFormatException out of this callback.
			response.lastCinema().setNumPrenotazioni(Integer.parseInt(text.trim()));
		}
		else if("/cinemaRegionList/cinemas/sale".equals(path)) {
			response.lastCinema().setSale(text);
		}
		else if("/cinemaRegionList/cinemas/posti".equals(path)) {
			response.lastCinema().setPosti(text);
		}
		else if("/cinemaRegionList/cinemas/latitudine".equals(path)) {
			response.lastCinema().setLatitudine(text);
		}
		else if("/cinemaRegionList/cinemas/longitudine".equals(path)) {
			response.lastCinema().setLongitudine(text);
		}

	}

	@Override
	public void onStartElement(String path, String name, CinemaResponse response) {
		if("/cinemaRegionList/cinemas".equals(path)) {
			Cinema cinema = new Cinema();
			response.addCinema(cinema);
		}
	}

}
