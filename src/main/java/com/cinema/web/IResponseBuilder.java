/*
 * Callback contract for building a typed Response: create it once, then fill it from parse events.
 */
package com.cinema.web;

import com.cinema.web.model.Response;

public interface IResponseBuilder<T extends Response> {
		
	T create();
	
	void onStartElement(String path, String name, T response);
	
	void onEndElement(String path, String name, String text, T response);
	
	void onAttribute(String path, String attName, String attValue, T response);
	

}
