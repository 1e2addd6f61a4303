package com.cinema.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.cinema.model.Posto;

/**
 * Image button that carries the seat it shows and a ticket id. Both stay null until set.
 */
public class SeatImageButton extends ImageButton {

	private Posto posto;
	private String idbiglietto;
	
	/**
	 * These constructors mirror ImageButton's, so the view works from code or from layout XML.
	 */
	public SeatImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SeatImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SeatImageButton(Context context) {
		super(context);
	}
	
	/**
	 * @param posto the posto to set
	 */
	public void setPosto(Posto posto) {
		this.posto = posto;
	}

	/**
	 * @return the posto
	 */
	public Posto getPosto() {
		return posto;
	}
	
	/**
	 * @return the idbiglietto
	 */
	public String getIdbiglietto() {
		return idbiglietto;
	}

	/**
	 * @param idbiglietto the idbiglietto to set
	 */
	public void setIdbiglietto(String idbiglietto) {
		this.idbiglietto = idbiglietto;
	}
	

}
