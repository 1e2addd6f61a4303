/*
 * SAX handler base that exposes its parse result through getContent.
 */
package com.cinema.web;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXHandler extends DefaultHandler {
	
	public abstract <E> E getContent();
	
}
