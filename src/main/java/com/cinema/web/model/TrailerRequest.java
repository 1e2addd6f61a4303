/*
 * Request for a trailer feed whose URL ignores schema, host, service, method and parameters and
 * only puts the trimmed trailer code into a fixed address.
 */
package com.cinema.web.model;

public class TrailerRequest extends Request {

	 private String 	iCodTrailer;
	 
	 public void setCodTrailer(String s) {
		 iCodTrailer = s;
		 
		 if (iCodTrailer != null) {
			 iCodTrailer = iCodTrailer.trim();
		 }
	 }
	 
	 @Override
	 public String getUrl() {
		 String url = "http://it.feed.previewnetworks.com/v3.1/cinema/${CODTRAILER}/YOUR_PREVIEWNETWORKS_ID?clip_type=1-2";

		 url = url.replace("${CODTRAILER}", iCodTrailer);
		 return url;
	 }
}
