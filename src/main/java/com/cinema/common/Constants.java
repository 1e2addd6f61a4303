/*
 * Shared compile-time constants: server host names, a call-centre number, the seat booking cap,
 * type strings, string keys, integer view codes and a trailer feed URL template.
 */
package com.cinema.common;

public final class Constants {

	public final static String TIPO_PRENOTAZIONE="prenotazione";
	public final static String TIPO_CINECARD="cinecard";
	public final static String TIPO_ALTRO="altro";
	
	/**
	 * InfoMovie uses this as the starting value of several fields, so unset movie details read as
	 * this marker instead of null.
	 */
	public final static String  NOT_DEFINED = "N.D.";
	public final static String SERVER_HOST="mobile.ticketing.example";
	public final static String SERVER_HOSTPAY="checkout.ticketing.example";
	public final static String CALL_CENTER="800123456";
	/**
	 * Starting value of Cinema's per-cinema booking limit, which stays 8 unless setNumPrenotazioni
	 * replaces it.
	 */
	public final static int MAX_BOOKED_SEAT=8;
	public final static boolean TEST=false;
	public static final String MAPPA_TITLE = "MAPPA_TITLE";
    public final static String REGION_ID="region_id";
    public final static String REGION_NAME="region_name";
	public final static String PROVINCE_ID="province_id";
	public final static String PROVINCE_NAME="province_name";
	public final static String CINEMA_ID="cinema_id";
	public final static String CINEMA_NAME="cinema_name";
	public final static String FILM_ID="film_id";
	public final static String FILM_NAME="film_name";
	public static final int PREN_VIEW = 100;
	public static final int CINECARD_VIEW = 101;
	public static final int CREDITCARD_VIEW=102;
	public static final String TRAILER_URL_EXTRA="TRAILER_URL_EXTRA";
	/**
	 * The ${CODTRAILER} token is plain text in the template, so the caller must substitute it
	 * before making a request.
	 */
	public static final String TRAILER_URL_REQUEST="http://it.feed.previewnetworks.com/v3.1/cinema/${CODTRAILER}/YOUR_PARTNER_ID?clip_type=1-2";
}
