/*
 * A stack of text buffers runs alongside the path. startElement pushes a buffer and extends the
 * path, characters appends to the top buffer, and endElement pops that buffer and cuts the last
 * path segment. Text is therefore split by element: for <a>x<b>y</b>z</a>, b gets "y" and a gets
 * "xz". startDocument clears both, so one instance can parse again.
 */
package com.cinema.web;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * SAX handler that reports elements by path, e.g. "/cinemaRegionList/cinemas/cinema".
 * For each element: onStartElement(path, name) first, then onAttribute(path + "/@" + attr, attr,
 * value) for each of its attributes, and at its end onEndElement(path, name, text) with the text
 * collected inside it (not trimmed, "" when there is none). Names are local names when the parser
 * is namespace aware, otherwise the qualified names.
 */
public abstract class BaseSAXHandler extends SAXHandler {

	// percorso dell'elemento corrente
	private StringBuilder path = new StringBuilder();
	// testo di ogni elemento aperto
	private ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();

	protected abstract void onStartElement(String path, String name);

	protected abstract void onAttribute(String path, String name, String value);

	protected abstract void onEndElement(String path, String name, String text);

	/**
	 * The results are kept by the subclass, so there is nothing to hand back here.
	 */
	@Override
	public <E> E getContent() {
		return null;
	}

	@Override
	public void startDocument() throws SAXException {
		path.setLength(0);
		texts.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = nameOf(localName, qName);
		path.append('/').append(name);
		// Pushed before the callbacks, so the number of buffers always matches the depth of the
		// path.
		texts.add(new StringBuilder());

		String current = path.toString();
		onStartElement(current, name);

		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String attName = nameOf(attributes.getLocalName(i), attributes.getQName(i));
				// Attributes are reported after onStartElement and before any text of the element.
				onAttribute(current + "/@" + attName, attName, attributes.getValue(i));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// il parser puo' spezzare il testo in piu' chiamate
		if (!texts.isEmpty()) {
			// Text outside every element has no buffer and is dropped.
			texts.get(texts.size() - 1).append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = nameOf(localName, qName);
		// The path still ends with this element, the same path onStartElement received.
		String current = path.toString();
		String text = texts.isEmpty() ? "" : texts.remove(texts.size() - 1).toString();

		onEndElement(current, name, text);

		// Cuts the last segment; e.g. /a/b becomes /a, and /a becomes empty.
		int cut = path.lastIndexOf("/");
		path.setLength(cut < 0 ? 0 : cut);
	}

	private static String nameOf(String localName, String qName) {
		// A parser that is not namespace aware passes an empty localName, so the qualified name is
		// used; when both are missing the name is empty.
		if (localName != null && localName.length() > 0) {
			return localName;
		}
		return (qName != null) ? qName : "";
	}

}
