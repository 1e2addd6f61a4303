// XML writer of the ticketing service replacement for tests and the start command: builds the
// answers element by element, escaping text and attribute values. It writes no whitespace
// between elements, so every text a reader sees is an element's own.
package com.cinema.stub;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {

	private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	private final Deque<String> open = new ArrayDeque<>();

	/** Opens an element; attrs are name, value pairs. */
	Xml start(String name, Object... attrs) {
		out.append('<').append(name);
		attributes(attrs);
		out.append('>');
		open.push(name);
		return this;
	}

	/** An element without content; attrs are name, value pairs. */
	Xml empty(String name, Object... attrs) {
		out.append('<').append(name);
		attributes(attrs);
		out.append("/>");
		return this;
	}

	/** An element holding text; a null text gives an empty element. */
	Xml leaf(String name, Object text) {
		out.append('<').append(name).append('>');
		out.append(escape(text == null ? "" : String.valueOf(text))).append("</").append(name).append('>');
		return this;
	}

	/** Closes the innermost open element. */
	Xml end() {
		out.append("</").append(open.pop()).append('>');
		return this;
	}

	/** The document, with any element still open closed. */
	@Override
	public String toString() {
		while (!open.isEmpty())
			end();
		return out.toString();
	}

	private void attributes(Object[] attrs) {
		for (int i = 0; i + 1 < attrs.length; i += 2)
			out.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1]))).append('"');
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
