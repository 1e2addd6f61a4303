/*
 * Builds a ScheduleResponse from the events of a programmazioneList document and keeps state
 * between calls, so that each showtime lands under the date read just before it. Within a film,
 * sDataSolare must end before its sOraInizio starts. sOraInizio must start before the tariff,
 * event and flag elements end, because each of those writes to the last TimeSchedule of the
 * current Schedule. create does not reset curSchedule, so a reused instance carries the last date
 * of one document into the next.
 */
package com.cinema.web.schedule;

import com.cinema.model.Schedule;
import com.cinema.model.TimeSchedule;
import com.cinema.web.IResponseBuilder;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Groups showtimes by date. A new Schedule is made only for a date not seen before. Each
 * sOraInizio start adds a TimeSchedule to the Schedule of the last sDataSolare, also when that
 * date was seen before.
 */
public class ScheduleResponseBuilder implements IResponseBuilder<ScheduleResponse> {

	private String iCodCinema = null;  
	private String iCodFilm = null; 
	private String iCodSala = null;
	/**
	 * The Schedule that later showtime events write into; each sDataSolare end event sets it, and
	 * nothing clears it.
	 */
	private Schedule curSchedule = null;
	 
	public ScheduleResponse create() {
		return new ScheduleResponse();
	}
	
	public void onAttribute(String path, String attributeName, String value, ScheduleResponse scheduleResponse) {
	}
	
	public void onStartElement(String path, String name, ScheduleResponse scheduleResponse) {
		if ("/programmazioneList/film/sOraInizio".equals(path)) {
			TimeSchedule timeSchedule = new TimeSchedule();
			// Needs a Schedule to exist already; curSchedule is null before the first
			// sDataSolare end event.
			curSchedule.addTimeSchedule(timeSchedule);
		}
	}
	
	public void onEndElement(String path, String name, String text, ScheduleResponse scheduleResponse) {
		// TAG GLOBALI DELLA RICHIESTA
		 	if ("/programmazioneList/iCodCinema".equals(path)) {
		 		iCodCinema = text.trim();
		 	} else if ("/programmazioneList/iCodFilm".equals(path)) {
				iCodFilm = text.trim();
		// TAG DEL FILM
		 	} else if ("/programmazioneList/film/iCodSala".equals(path)) {
		 		iCodSala = text.trim();
		 	} else if ("/programmazioneList/film/sDataSolare".equals(path)) {
		 		// The date is trimmed before it is used as the key, so a date with surrounding
		 		// spaces lands in the same Schedule as the bare date.
		 		String sDataSolare = text.trim();
		 		Schedule schedule = scheduleResponse.getScheduleByDataSolare(sDataSolare);
		 		if ( schedule == null) {
		 			Date dateObj;
		 			// The date is read as day/month/year with the lenient default, so day 32 of
		 			// month 01 rolls over to the first of February. When parsing succeeds, the
		 			// name becomes the Timestamp's text at midnight in the default time zone, in
		 			// the form yyyy-mm-dd 00:00:00.0.
		 			SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy"); 
		 			try {
		 				dateObj = curFormater.parse(sDataSolare);
						Timestamp timestamp  = new Timestamp(dateObj.getTime());
						Schedule schedule1 = new Schedule();
						schedule1.setId(sDataSolare);
						schedule1.setName(""+timestamp);
						schedule1.setDataSolare(sDataSolare);
						scheduleResponse.addSchedule(schedule1);
					} catch (ParseException e) {
						// On a parse failure the Schedule is still added, with the raw string as
						// its name, so every date read gets a Schedule.
						Schedule schedule1 = new Schedule();
						schedule1.setId(sDataSolare);
						schedule1.setName(sDataSolare);
						schedule1.setDataSolare(sDataSolare);
						scheduleResponse.addSchedule(schedule1);
					}
		 		}
		 		// The Schedule is looked up again so that curSchedule points either at the one
		 		// just added or at the one found before.
		 		curSchedule = scheduleResponse.getScheduleByDataSolare(sDataSolare);
		 	} else if ("/programmazioneList/film/sOraInizio".equals(path)) {
		 		// The name gets the trimmed start time and the id gets the untrimmed text; a later
		 		// iCodEvento end in the same showtime replaces that id.
		 		curSchedule.lastTimeSchedule().setName(text.trim());
		 		curSchedule.lastTimeSchedule().setId(text);
		 	} else if ("/programmazioneList/film/dtTariffaIntera".equals(path)) {
		 		curSchedule.lastTimeSchedule().setTariffaIntera(text.trim());
		 	} else if ("/programmazioneList/film/dtTariffaRidotta".equals(path)) {
		 		curSchedule.lastTimeSchedule().setTariffaRidotta(text.trim());
		 	} else if ("/programmazioneList/film/iCodEvento".equals(path)) {
		 		curSchedule.lastTimeSchedule().setId(text.trim());
		 	} else if ("/programmazioneList/film/PrenEnabled".equals(path)) {
		 		// Each flag is numeric text: a value above zero gives true, and zero or a negative
		 		// value gives false. Empty or non-numeric text throws NumberFormatException out of
		 		// this call.
		 		curSchedule.lastTimeSchedule().setPrenEnabled(Integer.parseInt(text.trim()) > 0 ? true : false);
		 	} else if ("/programmazioneList/film/CinecardEnabled".equals(path)) {
		 		curSchedule.lastTimeSchedule().setCinecardEnabled(Integer.parseInt(text.trim()) > 0 ? true : false);
		 	} else if ("/programmazioneList/film/CreditCardEnabled".equals(path)) {
		 		curSchedule.lastTimeSchedule().setCreditCardEnabled(Integer.parseInt(text.trim()) > 0 ? true : false);
		 	}
	}
}
