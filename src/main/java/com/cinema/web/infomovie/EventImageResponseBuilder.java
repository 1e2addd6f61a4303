/*
 * Extracts image data from a document whose root is base64Binary, passing the root's text to the
 * response when that element ends.
 */
package com.cinema.web.infomovie;

import com.cinema.web.IResponseBuilder;

public class EventImageResponseBuilder implements IResponseBuilder<EventImageResponse>{

	@Override
	public EventImageResponse create() {
		return new EventImageResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			EventImageResponse response) {

		return;
	}

	@Override
	public void onEndElement(String path, String name, String text,
			EventImageResponse response) {
		
		// Only the root path matches, so any nested elements are ignored.
		if("/base64Binary".equals(path)) {
			response.setImageData(text);
		}
		
	}

	@Override
	public void onStartElement(String path, String name,
			EventImageResponse response) {
			return;
	}

}
