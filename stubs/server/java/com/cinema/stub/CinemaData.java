// Data and state of the ticketing service replacement for tests and the start command: the
// regions, cinemas, films, halls and shows read from stubs/data/cinema.xml, and the in-memory
// state the operations change (sold and held seats, payment orders, the paid switch).
package com.cinema.stub;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class CinemaData {

	record Province(String id, String name, String regionId) {}
	record Region(String id, String name, List<Province> provinces) {}
	record Card(String id, String name) {}
	record Price(String id, String type, String ticket, String amount, String extra, String descr, String kind) {
		float total() { return Float.parseFloat(amount) + Float.parseFloat(extra); }
	}
	record Sector(String name, String odp, int firstRow, int lastRow, int firstCol, int lastCol, List<Price> prices) {}
	/** One seat of a hall: its id is the row letter and the column, e.g. "C7". */
	record Seat(String id, Sector sector, int row, int col, int order) {}
	record TrailerFile(String name, String format, String width) {}

	record Cinema(String id, String group, String name, String logo, String region, String province,
			String city, String address, String phone, String fax, String web, String callcenter,
			String infoline, double lat, double lon, int rooms, int seats, boolean booking,
			boolean cinecard, boolean creditcard, int maxSeats, Map<String, String> halls) {}

	record Film(String id, String title, String original, String year, String director, String genre,
			String duration, String cast, String plot, String poster, String trailerCode,
			List<TrailerFile> trailerFiles) {}

	record Show(String id, String cinemaId, String filmId, String hall, int day, String time,
			boolean pren, boolean cinecard, boolean cc) {
		/** The show's date in the service's format, counted from today. */
		String date() {
			return LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		}
	}

	/** A payment order issued by the gateway; paid once executePayment authorises it. */
	static final class Order {
		final String id, cinemaId;
		boolean paid, used;
		String idTrans, panMd5;
		int amount;
		Order(String id, String cinemaId) { this.id = id; this.cinemaId = cinemaId; }
	}

	final File dir;
	final List<Region> regions = new ArrayList<>();
	final List<Card> cards = new ArrayList<>();
	final Map<String, List<Sector>> layouts = new HashMap<>();
	final Map<String, Cinema> cinemas = new LinkedHashMap<>();
	final Map<String, Film> films = new LinkedHashMap<>();
	final Map<String, Show> shows = new LinkedHashMap<>();

	// state: per show, seat id -> sale code (sold or booked) and seat id -> session id (held)
	private final Map<String, Map<String, String>> sold = new HashMap<>();
	private final Map<String, Map<String, String>> held = new HashMap<>();
	final Map<String, Order> orders = new HashMap<>();
	private int sequence;
	volatile boolean paid;

	static File dataFile() {
		return new File(System.getProperty("stub.data", "stubs/data/cinema.xml"));
	}

	CinemaData(File file) {
		dir = file.getAbsoluteFile().getParentFile();
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Document doc = f.newDocumentBuilder().parse(file);
			root = doc.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
		}
		for (Element r : children(root, "regions", "region")) {
			List<Province> provinces = new ArrayList<>();
			for (Element p : children(r, "province"))
				provinces.add(new Province(p.getAttribute("id"), p.getAttribute("name"), r.getAttribute("id")));
			regions.add(new Region(r.getAttribute("id"), r.getAttribute("name"), provinces));
		}
		for (Element c : children(root, "cards", "card"))
			cards.add(new Card(c.getAttribute("id"), c.getAttribute("name")));
		for (Element l : children(root, "layouts", "layout")) {
			List<Sector> sectors = new ArrayList<>();
			for (Element s : children(l, "sector")) {
				List<Price> prices = new ArrayList<>();
				for (Element p : children(s, "price"))
					prices.add(new Price(p.getAttribute("id"), p.getAttribute("type"), p.getAttribute("ticket"),
							p.getAttribute("amount"), p.getAttribute("extra"), p.getAttribute("descr"), p.getAttribute("kind")));
				String[] rows = s.getAttribute("rows").split("-"), cols = s.getAttribute("cols").split("-");
				sectors.add(new Sector(s.getAttribute("name"), s.getAttribute("odp"), Integer.parseInt(rows[0]),
						Integer.parseInt(rows[1]), Integer.parseInt(cols[0]), Integer.parseInt(cols[1]), prices));
			}
			layouts.put(l.getAttribute("id"), sectors);
		}
		for (Element c : children(root, "cinemas", "cinema")) {
			Map<String, String> halls = new LinkedHashMap<>();
			for (Element h : children(c, "hall"))
				halls.put(h.getAttribute("num"), h.getAttribute("layout"));
			cinemas.put(c.getAttribute("id"), new Cinema(c.getAttribute("id"), c.getAttribute("group"),
					c.getAttribute("name"), c.getAttribute("logo"), c.getAttribute("region"), c.getAttribute("province"),
					c.getAttribute("city"), c.getAttribute("address"), c.getAttribute("phone"), c.getAttribute("fax"),
					c.getAttribute("web"), c.getAttribute("callcenter"), c.getAttribute("infoline"),
					Double.parseDouble(c.getAttribute("lat")), Double.parseDouble(c.getAttribute("lon")),
					Integer.parseInt(c.getAttribute("rooms")), Integer.parseInt(c.getAttribute("seats")),
					flag(c, "booking"), flag(c, "cinecard"), flag(c, "creditcard"),
					Integer.parseInt(c.getAttribute("maxSeats")), halls));
		}
		for (Element f : children(root, "films", "film")) {
			List<Element> trailer = children(f, "trailer");
			List<TrailerFile> files = new ArrayList<>();
			String code = null;
			if (!trailer.isEmpty()) {
				code = trailer.get(0).getAttribute("code");
				for (Element t : children(trailer.get(0), "file"))
					files.add(new TrailerFile(t.getAttribute("name"), t.getAttribute("format"), t.getAttribute("width")));
			}
			List<Element> plot = children(f, "plot");
			films.put(f.getAttribute("id"), new Film(f.getAttribute("id"), f.getAttribute("title"), opt(f, "original"),
					opt(f, "year"), opt(f, "director"), opt(f, "genre"), opt(f, "duration"), opt(f, "cast"),
					plot.isEmpty() ? null : plot.get(0).getTextContent().trim().replaceAll("\\s+", " "),
					opt(f, "poster"), code, files));
		}
		for (Element s : children(root, "shows", "show")) {
			Show show = new Show(s.getAttribute("id"), s.getAttribute("cinema"), s.getAttribute("film"),
					s.getAttribute("hall"), Integer.parseInt(s.getAttribute("day")), s.getAttribute("time"),
					"1".equals(s.getAttribute("pren")), "1".equals(s.getAttribute("cinecard")), "1".equals(s.getAttribute("cc")));
			shows.put(show.id(), show);
			for (String seat : s.getAttribute("sold").trim().split("\\s+"))
				if (!seat.isEmpty())
					sold(show.id()).put(seat, "DATA");
		}
	}

	// ---- lookups

	/** The show with this event id, if it belongs to this cinema. */
	Show show(String cinemaId, String eventId) {
		Show s = shows.get(eventId == null ? "" : eventId.trim());
		return s != null && s.cinemaId().equals(cinemaId == null ? "" : cinemaId.trim()) ? s : null;
	}

	List<Sector> layout(Show s) {
		return layouts.get(cinemas.get(s.cinemaId()).halls().get(s.hall()));
	}

	/** Every seat of the show's hall, row by row. */
	List<Seat> seats(Show s) {
		List<Seat> seats = new ArrayList<>();
		for (Sector sector : layout(s))
			for (int row = sector.firstRow(); row <= sector.lastRow(); row++)
				for (int col = sector.firstCol(); col <= sector.lastCol(); col++)
					seats.add(new Seat((char) ('A' + row - 1) + String.valueOf(col), sector, row, col, seats.size() + 1));
		return seats;
	}

	Seat seat(Show s, String id) {
		for (Seat seat : seats(s))
			if (seat.id().equalsIgnoreCase(id.trim()))
				return seat;
		return null;
	}

	byte[] poster(Film f) throws IOException {
		if (f.poster() == null)
			return null;
		File file = new File(dir, f.poster());
		return file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
	}

	// ---- seat state; status codes as the seat map reads them: 0 free, 1 sold or booked, 2 held

	synchronized int status(Show s, String seatId) {
		if (sold(s.id()).containsKey(seatId)) return 1;
		if (held(s.id()).containsKey(seatId)) return 2;
		return 0;
	}

	/** The first seat that this session cannot take (sold, or held by another session), or null. */
	synchronized String notFree(Show s, List<String> seatIds, String session) {
		for (String id : seatIds) {
			String holder = held(s.id()).get(id);
			if (sold(s.id()).containsKey(id) || (holder != null && !holder.equals(session)))
				return id;
		}
		return null;
	}

	/** Holds the seats for the session; false, holding nothing, when one of them is not free. */
	synchronized boolean hold(Show s, List<String> seatIds, String session) {
		if (notFree(s, seatIds, session) != null)
			return false;
		for (String id : seatIds)
			held(s.id()).put(id, session);
		return true;
	}

	/** Releases the session's holds on these seats (all of its holds on the show when none are named). */
	synchronized int release(Show s, List<String> seatIds, String session) {
		int n = 0;
		for (var it = held(s.id()).entrySet().iterator(); it.hasNext();) {
			var e = it.next();
			if (e.getValue().equals(session) && (seatIds.isEmpty() || seatIds.contains(e.getKey()))) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	synchronized boolean heldBy(Show s, List<String> seatIds, String session) {
		for (String id : seatIds)
			if (!session.equals(held(s.id()).get(id)))
				return false;
		return true;
	}

	/** Marks the seats sold (or booked) under a sale code and drops their holds. */
	synchronized void sell(Show s, List<String> seatIds, String code) {
		for (String id : seatIds) {
			held(s.id()).remove(id);
			sold(s.id()).put(id, code);
		}
	}

	/** A new number for order ids, transactions and sale codes. */
	synchronized int next() {
		return ++sequence;
	}

	private Map<String, String> sold(String show) {
		return sold.computeIfAbsent(show, k -> new HashMap<>());
	}

	private Map<String, String> held(String show) {
		return held.computeIfAbsent(show, k -> new HashMap<>());
	}

	// ---- DOM helpers

	private static List<Element> children(Element parent, String... path) {
		List<Element> level = List.of(parent);
		for (String name : path) {
			List<Element> next = new ArrayList<>();
			for (Element e : level)
				for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element && ((Element) n).getTagName().equals(name))
						next.add((Element) n);
			level = next;
		}
		return level;
	}

	private static boolean flag(Element e, String name) {
		return "true".equals(e.getAttribute(name));
	}

	private static String opt(Element e, String name) {
		return e.hasAttribute(name) && !e.getAttribute(name).isEmpty() ? e.getAttribute(name) : null;
	}
}
