/*
 * Holds one film's listing at a cinema: cinema and film ids, a date string, its list of showtimes,
 * and the booking choices made on it (chosen showtime, seats, session string, price). Showtimes
 * are appended with addTimeSchedule and read back by index, first or last. setSelectedTime moves
 * the selected flag from the previously chosen showtime to the new one, so the flag follows the
 * latest choice. The id setters trim their argument and throw on null.
 */
package com.cinema.model;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////
public class Schedule extends Property {
	private String cinema_id = null;
	private String film_id = null;
	private String sDataSolare = null;
	/**
	 * Kept in step with the isSelected flag of TimeSchedule by setSelectedTime.
	 */
	TimeSchedule selectedTime = null;
	private Film   film = null;
	private ArrayList<SeatMap> selectedSeats = null;
	private String curSession = null;
	/**
	 * Stays 0 until setPrice is called.
	 */
	private float fPrice = 0;
	/**
	 * Created up front, so addTimeSchedule can append without a null check.
	 */
	private ArrayList<TimeSchedule> timeSchedule = new ArrayList<TimeSchedule>();

	public Schedule() {
	}

	///////////////////////////////////////////////////////////////////////////
	public Schedule(String iImageId, String sTitle) {
		super(iImageId, sTitle);
	}

	///////////////////////////////////////////////////////////////////////////
	public void setCinemaId(String sParam) {
		// trim() throws NullPointerException on null, so callers must pass a value.
		cinema_id = sParam.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getCinemaId() {
		return cinema_id;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setFilmId(String sParam) {
		film_id = sParam.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getFilmId() {
		return film_id;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setDataSolare(String value) {
		sDataSolare = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public String getDataSolare() {
		return sDataSolare;
	}

	///////////////////////////////////////////////////////////////////////////
	public void addTimeSchedule(TimeSchedule timeSched) {
		timeSchedule.add(timeSched);
	}

	public TimeSchedule lastTimeSchedule()
	{
		// Throws IndexOutOfBoundsException when no showtime has been added, whereas
		// getFirstTimeSchedule returns null in that case.
		return timeSchedule.get(timeSchedule.size() - 1);
	}
	///////////////////////////////////////////////////////////////////////////
	public ArrayList<TimeSchedule> getTimeSchedule() {
		// Returns the live list, so a caller's changes affect this schedule directly.
		return timeSchedule;
	}

	///////////////////////////////////////////////////////////////////////////
	public  void setSelectedTime(TimeSchedule time) {
		// Clears the flag on the old choice first, so the old and the new showtime are not both
		// flagged.
		if (selectedTime!=null)
			selectedTime.setSelected(false);
		selectedTime = time;
		// A null argument throws NullPointerException here, after the field has already been
		// overwritten with null.
		selectedTime.setSelected(true);
	}

	///////////////////////////////////////////////////////////////////////////
	public  TimeSchedule getSelectedTime() {
		return selectedTime;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setFilm(Film value) {
		film = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public Film getFilm() {
		return film;
	}

	///////////////////////////////////////////////////////////////////////////
	// Restituisce l'elemento a sIndexOf posizioni da sinistra.
	public TimeSchedule getTimeScheduleAtIndex(int sIndexOf) {
		// Any index outside 0 to size-1 gives null; for example, index 3 on a list of three
		// showtimes returns null.
		if (timeSchedule != null && timeSchedule.size() != 0
			&& sIndexOf < timeSchedule.size() && sIndexOf >= 0) {
			return timeSchedule.get(sIndexOf);
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	// Restituisce il primo elemento.
	public TimeSchedule getFirstTimeSchedule() {
		// Returns null when the list is empty, rather than throwing.
		return getTimeScheduleAtIndex(0);
	}

	///////////////////////////////////////////////////////////////////////////
	public ArrayList<SeatMap> getSelectedSeats() {
		return selectedSeats;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setSelectedSeats(ArrayList<SeatMap> selectedSeats) {
		// Stores the caller's list itself, not a copy made here.
		this.selectedSeats = selectedSeats;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setSession(String value) {
		curSession = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public String getSession() {
		return curSession;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setPrice(float value) {
		fPrice = value;
	}

	///////////////////////////////////////////////////////////////////////////
	public float getPrice() {
		return fPrice;
	}

} // class Schedule
