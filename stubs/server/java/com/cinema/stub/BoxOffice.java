// Replacement of the ticketing web service for tests and the start command: the plain XML
// operations /iphone/WSC_Iphone.asmx/<op> (lists, cinema and film details, poster, seat map,
// booking, Cinecard purchase) and the SOAP operations on /iphone/WSC_Iphone.asmx (hold, release
// and purchase of seats), each answer computed from its parameters and CinemaData, in the XML
// shape that the app's response builders read.
package com.cinema.stub;

import com.cinema.stub.CinemaData.Cinema;
import com.cinema.stub.CinemaData.Film;
import com.cinema.stub.CinemaData.Order;
import com.cinema.stub.CinemaData.Price;
import com.cinema.stub.CinemaData.Province;
import com.cinema.stub.CinemaData.Region;
import com.cinema.stub.CinemaData.Seat;
import com.cinema.stub.CinemaData.Sector;
import com.cinema.stub.CinemaData.Show;
import com.cinema.stub.TicketingServer.Call;
import com.cinema.stub.TicketingServer.Reply;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class BoxOffice {

	static final String NS = "http://ticketing.example/";
	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	private BoxOffice() {}

	/** A plain operation; null for an unknown one. */
	static Reply call(CinemaData d, String op, Call c) throws Exception {
		switch (op) {
		case "_getRegioni": return regions(d, c);
		case "_getProvincie": return provinces(d, c);
		case "_getCinemasFromGroup": return cinemasOfGroup(d, c);
		case "_getCinemasFromCoordinate": return cinemasNear(d, c);
		case "_getInfoCinema": return infoCinema(d, c);
		case "_getFilms": return films(d, c);
		case "_getProgrammazione": return programme(d, c);
		case "_getInfoFilm": return infoFilm(d, c);
		case "_getEventImageJpg": return poster(d, c);
		case "_getMappaPerformance": return seatMap(d, c);
		case "_setReservationTRM": return reserve(d, c, false);
		case "_setCardReservation": return reserve(d, c, true);
		default: return null;
		}
	}

	// ---- lists

	/** _getRegioni(idgruppo): the regions where the group has cinemas. */
	private static Reply regions(CinemaData d, Call c) {
		String group = c.param("idgruppo");
		Xml x = new Xml().start("regionList");
		for (Region r : d.regions)
			if (d.cinemas.values().stream().anyMatch(k -> k.group().equals(group) && k.region().equals(r.id())))
				x.start("Regions").leaf("istat_regione", r.id()).leaf("regione", r.name()).end();
		return Reply.xml(x);
	}

	/** _getProvincie(istat_regione, idgruppo): the region's provinces where the group has cinemas. */
	private static Reply provinces(CinemaData d, Call c) {
		String region = c.param("istat_regione"), group = c.param("idgruppo");
		Xml x = new Xml().start("provincieList");
		for (Region r : d.regions)
			if (r.id().equals(region))
				for (Province p : r.provinces())
					if (d.cinemas.values().stream().anyMatch(k -> k.group().equals(group) && k.province().equals(p.id())))
						x.start("Provincie").leaf("istat_provincia", p.id()).leaf("provincia", p.name()).end();
		return Reply.xml(x);
	}

	/** _getCinemasFromGroup(idgruppo): the group's cinemas. */
	private static Reply cinemasOfGroup(CinemaData d, Call c) {
		String group = c.param("idgruppo");
		Xml x = new Xml().start("cinemaRegionList")
				.leaf("data", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		for (Cinema k : d.cinemas.values())
			if (k.group().equals(group))
				cinema(x.start("cinemas"), k).end();
		return Reply.xml(x);
	}

	/**
	 * _getCinemasFromCoordinate(latitudine, longitudine, idgruppo, max_dist): the group's cinemas
	 * within max_dist km ("1000,00": decimal comma) of the point, nearest first, with the
	 * haversine distance in km ("3.456").
	 */
	private static Reply cinemasNear(CinemaData d, Call c) {
		double lat = number(c.param("latitudine")), lon = number(c.param("longitudine"));
		double max = number(c.param("max_dist"));
		String group = c.param("idgruppo");
		List<Cinema> near = new ArrayList<>();
		for (Cinema k : d.cinemas.values())
			if (k.group().equals(group) && km(lat, lon, k.lat(), k.lon()) <= max)
				near.add(k);
		near.sort(Comparator.comparingDouble(k -> km(lat, lon, k.lat(), k.lon())));
		Xml x = new Xml().start("cinemasDistanceList");
		for (Cinema k : near)
			cinema(x.start("cinemas"), k)
					.leaf("distance", String.format(Locale.ROOT, "%.3f", km(lat, lon, k.lat(), k.lon()))).end();
		return Reply.xml(x);
	}

	private static Xml cinema(Xml x, Cinema k) {
		return x.leaf("id_cinema", k.id()).leaf("cinema", k.name()).leaf("prenotazioni", k.booking())
				.leaf("cinecard", k.cinecard()).leaf("num_prenotazioni", k.maxSeats()).leaf("sale", k.rooms())
				.leaf("posti", k.seats()).leaf("latitudine", k.lat()).leaf("longitudine", k.lon());
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "1000,00", "1.000,00" or "45.46" as a number. */
	private static double number(String s) {
		if (s.contains(",")) {
			s = s.replace(".", "").replace(',', '.');
		}
		return Double.parseDouble(s);
	}

	// ---- cinema and films

	/** _getInfoCinema(idcinema): the cinema's details; 404 for an unknown cinema. */
	private static Reply infoCinema(CinemaData d, Call c) {
		Cinema k = d.cinemas.get(c.param("idcinema"));
		if (k == null)
			return Reply.text(404, "Cinema not found");
		return Reply.xml(new Xml().start("InfoCinema").leaf("id_cinema", k.id()).leaf("nome", k.name())
				.leaf("citta", k.city()).leaf("indirizzo", k.address()).leaf("telefono", k.phone())
				.leaf("fax", k.fax()).leaf("web_site", k.web()).leaf("telefono_call_center", k.callcenter())
				.leaf("telefono_info_programmazione", k.infoline()).leaf("prenotazioni", k.booking())
				.leaf("cinecard", k.cinecard()).leaf("acquisti", k.creditcard())
				.leaf("max_prenotazioni", k.maxSeats()).leaf("sale", k.rooms()).leaf("posti", k.seats())
				.leaf("latitudine", k.lat()).leaf("longitudine", k.lon()));
	}

	/** _getFilms(id_cinema): the films with shows at the cinema; an empty iCodTrailer when none. */
	private static Reply films(CinemaData d, Call c) {
		String cinema = c.param("id_cinema");
		Xml x = new Xml().start("filmList").leaf("id_cinema", cinema);
		for (Film f : d.films.values())
			if (d.shows.values().stream().anyMatch(s -> s.cinemaId().equals(cinema) && s.filmId().equals(f.id())))
				x.start("Films").leaf("iCodFilm", f.id()).leaf("TitoloFilm", f.title())
						.leaf("iCodTrailer", f.trailerCode()).end();
		return Reply.xml(x);
	}

	/**
	 * _getProgrammazione(id_cinema, id_film): one film element per show, by date and time; dates
	 * dd/MM/yyyy counted from today, flags 1/0 (each needs the cinema's flag too).
	 */
	private static Reply programme(CinemaData d, Call c) {
		String cinema = c.param("id_cinema"), film = c.param("id_film");
		Cinema k = d.cinemas.get(cinema);
		Xml x = new Xml().start("programmazioneList").leaf("iCodCinema", cinema).leaf("iCodFilm", film);
		d.shows.values().stream().filter(s -> s.cinemaId().equals(cinema) && s.filmId().equals(film))
				.sorted(Comparator.comparingInt(Show::day).thenComparing(Show::time)).forEach(s -> {
					List<Price> normal = d.layout(s).get(0).prices();
					x.start("film").leaf("iCodSala", s.hall()).leaf("sDataSolare", s.date())
							.leaf("sOraInizio", s.time())
							.leaf("dtTariffaIntera", money(normal.get(0).total()))
							.leaf("dtTariffaRidotta", money(normal.get(normal.size() - 1).total()))
							.leaf("iCodEvento", s.id())
							.leaf("PrenEnabled", s.pren() && k.booking() ? 1 : 0)
							.leaf("CinecardEnabled", s.cinecard() && k.cinecard() ? 1 : 0)
							.leaf("CreditCardEnabled", s.cc() && k.creditcard() ? 1 : 0).end();
				});
		return Reply.xml(x);
	}

	/** _getInfoFilm(idcinema, idfilm): the film's details; a detail the data lacks is left out. */
	private static Reply infoFilm(CinemaData d, Call c) {
		Film f = filmAt(d, c.param("idcinema"), c.param("idfilm"));
		Xml x = new Xml().start("eventListDetail").start("eventi");
		if (f != null) {
			x.start("evento").leaf("idevento", f.id()).leaf("titolo", f.title());
			String[][] details = {{"titolo_film", f.original()}, {"anno", f.year()}, {"regista", f.director()},
					{"durata", f.duration()}, {"genere", f.genre()}, {"attori", f.cast()}, {"trama", f.plot()}};
			for (String[] detail : details)
				if (detail[1] != null)
					x.leaf(detail[0], detail[1]);
			x.end();
		}
		return Reply.xml(x);
	}

	/** _getEventImageJpg(idcinema, idfilm): the base64 of the film's poster file; 404 without one. */
	private static Reply poster(CinemaData d, Call c) throws Exception {
		Film f = filmAt(d, c.param("idcinema"), c.param("idfilm"));
		byte[] image = f == null ? null : d.poster(f);
		if (image == null)
			return Reply.text(404, "Image not found");
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><base64Binary xmlns=\"" + NS + "\">"
				+ Base64.getEncoder().encodeToString(image) + "</base64Binary>");
	}

	private static Film filmAt(CinemaData d, String cinema, String film) {
		boolean shown = d.shows.values().stream().anyMatch(s -> s.cinemaId().equals(cinema) && s.filmId().equals(film));
		return shown ? d.films.get(film) : null;
	}

	// ---- seat map and bookings

	/**
	 * _getMappaPerformance(idcinema, icodevento, reservation_type): the hall of the show, one
	 * settore per sector with its seats (status 0 free, 1 sold or booked, 2 held) and prices.
	 * An unknown show gives a hall without sectors.
	 */
	private static Reply seatMap(CinemaData d, Call c) {
		Show s = d.show(c.param("idcinema"), c.param("icodevento"));
		Xml x = new Xml().start("SalaEvento").leaf("idevento", c.param("icodevento"));
		if (s == null)
			return Reply.xml(x);
		List<Seat> seats = d.seats(s);
		x.leaf("min_colonna", seats.stream().mapToInt(Seat::col).min().getAsInt())
				.leaf("max_colonna", seats.stream().mapToInt(Seat::col).max().getAsInt())
				.leaf("min_fila", seats.stream().mapToInt(Seat::row).min().getAsInt())
				.leaf("max_fila", seats.stream().mapToInt(Seat::row).max().getAsInt());
		for (Sector sector : d.layout(s)) {
			x.start("settore", "odp", sector.odp(), "nome", sector.name()).start("posti");
			for (Seat seat : seats)
				if (seat.sector() == sector)
					x.empty("posto", "idposto", seat.id(), "ordine_ven", seat.order(), "fila", seat.row(),
							"colonna", seat.col(), "status", d.status(s, seat.id()));
			x.end().start("prezzi");
			for (Price p : sector.prices())
				x.empty("prezzo", "idbiglietto", p.id(), "idtipobigl", p.type(), "prezzo", p.amount(),
						"supplemento", p.extra(), "descr_posto", p.descr(), "biglietto", p.ticket(), "tipo", p.kind());
			x.end().end();
		}
		return Reply.xml(x);
	}

	/**
	 * _setReservationTRM(idcinema, iCodEvento, udid, elencoPosti, nominativo, termType) books the
	 * seats under the name; _setCardReservation(idcinema, iCodEvento, udid, elencoPosti,
	 * sCardNumber, sPin) buys them with a Cinecard, which the billing stand-in refuses unless
	 * TicketingServer.setPaid(true). elencoPosti is "A1[101];A2[102]" (seat[ticket price id]).
	 * Answer: results/status (OK or KO) and results/message.
	 */
	private static Reply reserve(CinemaData d, Call c, boolean cinecard) {
		Show s = d.show(c.param("idcinema"), c.param("iCodEvento"));
		c.param("udid"); // required, not kept
		String list = c.param("elencoPosti");
		String name = cinecard ? null : c.param("nominativo");
		String card = cinecard ? c.param("sCardNumber") : null, pin = cinecard ? c.param("sPin") : null;
		if (s == null)
			return result("KO", "Spettacolo non disponibile.");
		Cinema k = d.cinemas.get(s.cinemaId());
		if (cinecard ? !(s.cinecard() && k.cinecard()) : !(s.pren() && k.booking()))
			return result("KO", (cinecard ? "L'acquisto con Cinecard" : "La prenotazione") + " non è disponibile per questo spettacolo.");
		List<String> seats = new ArrayList<>();
		String bad = seatList(d, s, list, true, seats);
		if (bad != null)
			return result("KO", bad);
		if (seats.size() > k.maxSeats())
			return result("KO", "Non è possibile " + (cinecard ? "acquistare" : "prenotare") + " più di " + k.maxSeats() + " posti.");
		if (!cinecard && name.isEmpty())
			return result("KO", "Indicare il nominativo della prenotazione.");
		if (cinecard && (card.isEmpty() || pin.isEmpty()))
			return result("KO", "Indicare numero tessera e PIN della Cinecard.");
		synchronized (d) {
			String taken = d.notFree(s, seats, null);
			if (taken != null)
				return result("KO", "Il posto " + taken + " non è più disponibile, si prega di selezionarne altri.");
			if (cinecard && !d.paid)
				return result("KO", "Pagamento con Cinecard non autorizzato: la tessera " + card + " non ha credito sufficiente.");
			String code = (cinecard ? "C" : "P") + String.format("%06d", d.next());
			d.sell(s, seats, code);
			Film f = d.films.get(s.filmId());
			return result("OK", (cinecard ? "Acquisto con Cinecard effettuato" : "Prenotazione effettuata a nome di " + name)
					+ ". " + f.title() + ", " + s.date() + " ore " + s.time() + ", posti " + String.join(", ", seats)
					+ ". Codice " + code + (cinecard ? "." : ": ritirare i biglietti in cassa almeno 30 minuti prima dell'inizio dello spettacolo."));
		}
	}

	private static Reply result(String status, String message) {
		return Reply.xml(new Xml().start("results").leaf("status", status).leaf("message", message));
	}

	/**
	 * Reads "A1;A2" or "A1[101];A2[102]" into seat ids; the text of the first problem (unknown
	 * seat, unknown price of its sector, missing price when needed, repeated seat), or null.
	 */
	static String seatList(CinemaData d, Show s, String list, boolean needPrice, List<String> into) {
		for (String item : list.split(";")) {
			item = item.trim();
			if (item.isEmpty())
				continue;
			String[] parts = item.split("[\\[\\]]");
			String id = parts[0].trim(), price = parts.length > 1 ? parts[1].trim() : null;
			Seat seat = d.seat(s, id);
			if (seat == null)
				return "Il posto " + id + " non esiste in sala.";
			if (into.contains(seat.id()))
				return "Il posto " + id + " è indicato più volte.";
			if (needPrice && (price == null || seat.sector().prices().stream().noneMatch(p -> p.id().equals(price))))
				return "Tariffa non valida per il posto " + id + ".";
			into.add(seat.id());
		}
		return into.isEmpty() ? "Nessun posto selezionato." : null;
	}

	private static String money(float amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	// ---- SOAP

	/**
	 * SOAP 1.1 or 1.2 call on /iphone/WSC_Iphone.asmx: the body's element names the operation
	 * (namespace http://ticketing.example/), its children are the parameters. The answer is the
	 * .NET shape in the same SOAP version: opResponse/opResult, text or child elements.
	 */
	static Reply soap(CinemaData d, Call c) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		Element envelope = f.newDocumentBuilder()
				.parse(new ByteArrayInputStream(c.body().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String soapNs = envelope.getNamespaceURI();
		if (!SOAP11.equals(soapNs) && !SOAP12.equals(soapNs))
			throw new IllegalArgumentException("Not a SOAP envelope");
		Element body = child(envelope, "Body");
		Element op = body == null ? null : child(body, null);
		if (op == null)
			throw new IllegalArgumentException("Empty SOAP body");
		Map<String, String> params = new LinkedHashMap<>();
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				params.put(n.getLocalName(), n.getTextContent());
		Call call = new Call(c.method(), c.path(), params, c.contentType(), c.soapAction(), c.body());
		String name = op.getLocalName();
		Object result;
		switch (name) {
		case "setBloccoPostiIPH": result = hold(d, call); break;
		case "setSbloccoPostiIPH": result = release(d, call); break;
		case "setAcquistoPostiIPH": result = purchase(d, call); break;
		default: return null;
		}
		boolean v12 = SOAP12.equals(soapNs);
		String prefix = v12 ? "soap12" : "soap";
		Xml x = new Xml().start(prefix + ":Envelope", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance",
				"xmlns:xsd", "http://www.w3.org/2001/XMLSchema", "xmlns:" + prefix, soapNs)
				.start(prefix + ":Body").start(name + "Response", "xmlns", NS);
		if (result instanceof Map) {
			x.start(name + "Result");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet())
				x.leaf(String.valueOf(e.getKey()), e.getValue());
			x.end();
		} else {
			x.leaf(name + "Result", result);
		}
		byte[] bytes = x.toString().getBytes(StandardCharsets.UTF_8);
		return new Reply(200, (v12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8", bytes);
	}

	/** The first child element with this local name (any name when null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/** setBloccoPostiIPH(idcinema, listaPosti "A1;A2", iCodEvento, sSessionId): the number of seats held, or "-1" when one is not free. */
	private static String hold(CinemaData d, Call c) {
		Show s = d.show(c.param("idcinema"), c.param("iCodEvento"));
		String session = c.param("sSessionId");
		List<String> seats = new ArrayList<>();
		if (s == null || session.isEmpty() || seatList(d, s, c.param("listaPosti"), false, seats) != null)
			return "-1";
		return d.hold(s, seats, session) ? String.valueOf(seats.size()) : "-1";
	}

	/** setSbloccoPostiIPH(idcinema, listaPosti, iCodEvento, sSessionId): the number of holds released, or "-1" when the session held none of them. */
	private static String release(CinemaData d, Call c) {
		Show s = d.show(c.param("idcinema"), c.param("iCodEvento"));
		String session = c.param("sSessionId");
		List<String> seats = new ArrayList<>();
		if (s == null)
			return "-1";
		seatList(d, s, c.param("listaPosti"), false, seats);
		int n = d.release(s, seats, session);
		return n == 0 ? "-1" : String.valueOf(n);
	}

	/**
	 * setAcquistoPostiIPH(idcinema, iCodEvento, sSessionId, iCodSistema, idTrans, idOrdine, sCodCC,
	 * sNominativo, sEmail, elencoPosti "A1[101];A2[102]", web_box, web_operator): sells the seats
	 * the session holds when the order was paid with that transaction. Result children: esito
	 * (true/false), messaggio, codice, idOrdine.
	 */
	private static Map<String, String> purchase(CinemaData d, Call c) {
		Show s = d.show(c.param("idcinema"), c.param("iCodEvento"));
		String session = c.param("sSessionId"), orderId = c.param("idOrdine"), trans = c.param("idTrans");
		String panMd5 = c.param("sCodCC"), name = c.param("sNominativo"), email = c.param("sEmail");
		c.param("iCodSistema"); // required, not kept
		List<String> seats = new ArrayList<>();
		String problem = s == null ? "Spettacolo non disponibile." : seatList(d, s, c.param("elencoPosti"), true, seats);
		String code = "";
		synchronized (d) {
			Order o = d.orders.get(orderId);
			if (problem == null && (o == null || !o.cinemaId.equals(s.cinemaId()) || !o.paid || o.used
					|| !trans.equals(o.idTrans) || !panMd5.equalsIgnoreCase(o.panMd5)))
				problem = "Ordine " + orderId + " non pagato o già utilizzato.";
			if (problem == null && !d.heldBy(s, seats, session))
				problem = "I posti non sono bloccati per questa sessione.";
			if (problem == null && (name.isEmpty() || !email.contains("@")))
				problem = "Nominativo o email mancanti.";
			if (problem == null) {
				code = "A" + String.format("%06d", d.next());
				d.sell(s, seats, code);
				o.used = true;
			}
		}
		Map<String, String> result = new LinkedHashMap<>();
		result.put("esito", String.valueOf(problem == null));
		result.put("messaggio", problem == null ? "Acquisto completato: posti " + String.join(", ", seats) + "." : problem);
		result.put("codice", code);
		result.put("idOrdine", orderId);
		return result;
	}
}
