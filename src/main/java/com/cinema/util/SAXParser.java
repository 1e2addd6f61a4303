/*
 * Runs a SAX parse over an XML stream or string, sends the events to the handler given at
 * construction, and returns whatever that handler reports as its content. Each instance keeps one
 * factory and makes a fresh parser for each call. External entity resolution is turned off before
 * any input is read.
 */
package com.cinema.util;

import com.cinema.web.SAXHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parser XML generico
 * 
 */
public class SAXParser {
	
	SAXParserFactory factory = SAXParserFactory.newInstance();
	private SAXHandler handler;
	
	public SAXParser(SAXHandler handler){
		this.handler = handler;
	}
	
	/**
	 * Parsing
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public <E> E parse(InputStream in) throws SAXException, IOException, ParserConfigurationException{
		javax.xml.parsers.SAXParser sp = factory.newSAXParser();
		disableExternalEntities(sp);
		sp.parse(in, this.handler, "UTF-8" );
		// The same handler serves every call, so its content reflects all it has gathered unless
		// it resets itself. The type E is not checked; it is whatever the handler returns, typed
		// as the caller expects.
		return handler.getContent();
	}
	
	/**
	 * Parsing
	 * 
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public <E> E parse(String str) throws SAXException, IOException, ParserConfigurationException{
		javax.xml.parsers.SAXParser sp = factory.newSAXParser();
		disableExternalEntities(sp);
		sp.parse(new InputSource(new StringReader(str)), this.handler );
		return handler.getContent();
	}

	// external entities are not resolved; readers that lack these features are left as they are
	private static void disableExternalEntities(javax.xml.parsers.SAXParser sp) {
		try {
			XMLReader reader = sp.getXMLReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
	}

}
