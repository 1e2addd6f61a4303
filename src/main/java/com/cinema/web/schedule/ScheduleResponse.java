/*
 * Collects one Schedule per date, in order of first appearance, and lets the builder look up a
 * Schedule by its date string or take the newest one.
 */
package com.cinema.web.schedule;

import com.cinema.model.Schedule;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class ScheduleResponse extends Response {

	private ArrayList<Schedule> results;
	
	public ScheduleResponse() {
		results = new ArrayList<Schedule>();
	}
	
	/**
	 * Unlike the no-argument constructor, this one does not create the results list, so results
	 * stays null.
	 */
	public ScheduleResponse(int responseCode, String msg){
		super(responseCode, msg);
	}
	
	public void addSchedule(Schedule schedule) {
		results.add(schedule);
	}
	
	public Schedule lastSchedule() {
		if (results.size() <= 0)
			return null;
		return results.get(results.size() - 1);
	}
	
	/**
	 * Searches from the newest Schedule backwards and returns the first whose date equals the
	 * string exactly, or null when none does.
	 */
	public Schedule getScheduleByDataSolare(String sDateSolare) {
		Schedule tmpSchedule = null;
		for (int i=results.size() - 1; i >= 0; i--) {
			tmpSchedule = results.get(i);
			if (tmpSchedule.getDataSolare().equals(sDateSolare))
				return tmpSchedule;
		}
		return null;
	}

	public ArrayList<Schedule> getResults() {
		return results;
	}
	
}
