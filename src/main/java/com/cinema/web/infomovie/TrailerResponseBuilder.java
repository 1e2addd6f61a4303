/*
 * Builds a TrailerResponse from a preview feed. Each file element start appends a Trailer, and
 * that element's format and size attributes and its url and width children are written into the
 * last trailer added. Null checks skip data that arrives before any file.
 */
package com.cinema.web.infomovie;

import com.cinema.model.Trailer;
import com.cinema.web.IResponseBuilder;

public class TrailerResponseBuilder implements IResponseBuilder<TrailerResponse>{

	
	@Override
	public TrailerResponse create() {
		return new TrailerResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			TrailerResponse response) {
		
		// Attributes of a file element reach its own trailer only if they are reported after that
		// element's start callback. If reported earlier, they land on the previous trailer, or are
		// dropped when no trailer exists yet.
		if("/previewnetworks/movies/movie/regions/region/products/product/clips/clip/files/file/@format".equals(path)) {
			Trailer trailer = response.getLastTrailer();
			if(trailer != null)
				trailer.setFormat(value.trim());		
		}
		if("/previewnetworks/movies/movie/regions/region/products/product/clips/clip/files/file/@size".equals(path)) {
			Trailer trailer = response.getLastTrailer();
			if(trailer != null)
				trailer.setDimension(value.trim());		
		}	
	}


	@Override
	public void onEndElement(String path, String name, String text,
			TrailerResponse response) {
		
		// The url and width go into the trailer's detail object rather than the trailer itself.
		if("/previewnetworks/movies/movie/regions/region/products/product/clips/clip/files/file/url".equals(path)) {
			Trailer trailer = response.getLastTrailer();
			if(trailer != null)
				trailer.getTrailerDetail().seturl(text);		
		}
		else if("/previewnetworks/movies/movie/regions/region/products/product/clips/clip/files/file/width".equals(path)) {
			Trailer trailer = response.getLastTrailer();
			if(trailer != null)
				trailer.getTrailerDetail().setwidth(text);		
		}
	}

	@Override
	public void onStartElement(String path, String name,
			TrailerResponse response) {
		if("/previewnetworks/movies/movie/regions/region/products/product/clips/clip/files/file".equals(path)) {
			Trailer trailer = new Trailer();
			response.addTrailer(trailer);
		}
	}

}
