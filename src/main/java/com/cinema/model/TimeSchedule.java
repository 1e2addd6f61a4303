/*
 * One showtime within a Schedule. It carries a selected flag that Schedule.setSelectedTime
 * switches on and off, a tariff code, and full and reduced tariffs kept as trimmed text. It also
 * carries three enable flags (Pren, Cinecard, credit card), all false until set. Nothing here
 * parses the tariff strings or checks them against each other.
 */
package com.cinema.model;

///////////////////////////////////////////////////////////////////////////////
public class TimeSchedule extends Property {

	/**
	 * Written only through setSelected; Schedule.setSelectedTime turns it off on the previously
	 * chosen showtime.
	 */
	private boolean isSelected = false;
	private String iCodTariffario = null;
	private String dtTariffaIntera = null;
	private String dtTariffaRidotta = null;
	/**
	 * All three flags start false, so each feature stays off unless a caller enables it.
	 */
	private boolean bPrenEnabled = false;
	private boolean bCinecardEnabled = false;
	private boolean bCreditCardEnabled = false;

	///////////////////////////////////////////////////////////////////////////
	public void setSelected(boolean value) {
		isSelected = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public boolean isSelected() {
		return isSelected;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setCodTariffario(String value) {
		// trim() throws NullPointerException if the value is null.
		iCodTariffario = value.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getCodTariffario() {
		return iCodTariffario;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setTariffaIntera(String value) {
		// Kept as text exactly as trimmed, with no numeric parsing.
		dtTariffaIntera = value.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getTariffaIntera() {
		return dtTariffaIntera;
	}


	///////////////////////////////////////////////////////////////////////////	
	public void setTariffaRidotta(String value) {
		dtTariffaRidotta = value.trim();
	}
	
	///////////////////////////////////////////////////////////////////////////
	public String getTariffaRidotta() {
		return dtTariffaRidotta;
	}
	
	
	/**
	 * Leaves every field at its default: null strings and false flags.
	 */
	public TimeSchedule(){
		
	
	}
	
	///////////////////////////////////////////////////////////////////////////	
	public void setPrenEnabled(boolean value) {
		bPrenEnabled = value;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public boolean isPrenEnabled() {
		return bPrenEnabled;
	}
	
	///////////////////////////////////////////////////////////////////////////
	public void setCinecardEnabled(boolean value) {
		bCinecardEnabled = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public boolean isCinecardEnabled() {
		return bCinecardEnabled;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setCreditCardEnabled(boolean value) {
		bCreditCardEnabled = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public boolean isCreditCardEnabled() {
		return bCreditCardEnabled;
	}

} // class TimeSchedule
