// Replacement of the trailer feed for tests and the start command: /v3.1/cinema/<code>/<partner>
// on it.feed.previewnetworks.com answers the feed of the film with that trailer code, one file
// element (format, size, url, width) per trailer file of the data file, with urls to /files/<name>
// on this same server, which serves a few bytes of that format. An unknown code gives a feed
// with no movies.
package com.cinema.stub;

import com.cinema.stub.CinemaData.Film;
import com.cinema.stub.CinemaData.TrailerFile;
import com.cinema.stub.TicketingServer.Reply;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class TrailerFeed {

	static final String FILES = "http://it.feed.previewnetworks.com/files/";

	private TrailerFeed() {}

	static Reply feed(CinemaData d, String code) {
		Xml x = new Xml().start("previewnetworks").start("movies");
		for (Film f : d.films.values()) {
			if (code.isEmpty() || !code.equals(f.trailerCode()))
				continue;
			x.start("movie", "id", code).leaf("original_title", f.original() != null ? f.original() : f.title())
					.start("regions").start("region", "code", "it").start("products").start("product")
					.leaf("title", f.title()).start("clips").start("clip", "type", "trailer").start("files");
			for (TrailerFile t : f.trailerFiles())
				x.start("file", "format", t.format(), "size", content(t).length)
						.leaf("url", FILES + t.name()).leaf("width", t.width()).end();
			x.end().end().end().end().end().end().end().end();
		}
		return Reply.xml(x);
	}

	/** /files/<name>: the trailer file's bytes; 404 for a name the data file does not list. */
	static Reply file(CinemaData d, String name) {
		for (Film f : d.films.values())
			for (TrailerFile t : f.trailerFiles())
				if (t.name().equals(name))
					return new Reply(200, mime(t.format()), content(t));
		return Reply.text(404, "File not found");
	}

	/** A file header of the format followed by the file name: enough for a player's shadow. */
	static byte[] content(TrailerFile t) {
		// Only a format header followed by the file name is written, not a playable video as a
		// real trailer file would hold. The size attribute in feed() is the length of these few
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (t.format().equals("flv")) {
			out.writeBytes(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
		} else {
			String brand = t.format().equals("3gp") ? "3gp4" : "isom";
			out.writeBytes(new byte[] {0, 0, 0, 20});
			out.writeBytes(("ftyp" + brand + "\0\0\2\0" + brand).getBytes(StandardCharsets.US_ASCII));
		}
		out.writeBytes(t.name().getBytes(StandardCharsets.US_ASCII));
		return out.toByteArray();
	}

	private static String mime(String format) {
		switch (format) {
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "flv": return "video/x-flv";
		default: return "application/octet-stream";
		}
	}
}
