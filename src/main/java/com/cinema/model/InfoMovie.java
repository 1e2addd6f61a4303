/*
 * Detail record for one movie, filled field by field through setters named after the fields. Every
 * setter stores null unchanged and trims anything else. Plot, actors, genre, director, duration
 * and year start at Constants.NOT_DEFINED, so a movie whose source never supplies them shows that
 * marker. The other fields start null.
 */
package com.cinema.model;

import com.cinema.common.Constants;

public class InfoMovie
{
	private String titolo;
	private String autore;
	/**
	 * Defaults to the NOT_DEFINED marker instead of null, so the value can be shown without a null
	 * check until a setter overwrites it.
	 */
	private String trama=Constants.NOT_DEFINED;
	private String attori=Constants.NOT_DEFINED;
	private String idevento;
	/**
	 * direttore and regista are independent fields with separate setters, and only regista has the
	 * NOT_DEFINED default.
	 */
	private String nazione;
	private String direttore;
	private String thumbnailURL;
	private String noleggio;
	private String genere=Constants.NOT_DEFINED;
	private String regista=Constants.NOT_DEFINED;
	private String videoLink;
	/**
	 * Duration and year are kept as text, and no parsing or format check is done, so whatever
	 * string arrives is stored trimmed.
	 */
	private String durata=Constants.NOT_DEFINED;
	private String produttore;
	private String anno=Constants.NOT_DEFINED;
	/**
	 * Separate from titolo; each is set only through its own setter and neither fills the other.
	 */
	private String titolo_film;
//titolo_film
	public void settitolo_film(String value)
	{
		if(value!=null)
			this.titolo_film =value.trim();
		else
			this.titolo_film =value;
	}
	public String gettitolo_film()
	{
		return this.titolo_film;
	}
//anno
	public void setanno(String value)
	{
		// Passing null clears the year, replacing the NOT_DEFINED default with null, so getanno
		// can then return null.
		if(value!=null)
			this.anno =value.trim();
		else
			this.anno =value;
	}
	public String getanno()
	{
		return this.anno;
	}
	//produttore
	public void setproduttore(String value)
	{
		if(value!=null)
			this.produttore =value.trim();
		else
			this.produttore =value;
	}
	public String getproduttore()
	{
		return this.produttore;
	}
//durata
	public void setdurata(String value)
	{
		// The same null rule applies: a null argument replaces the NOT_DEFINED default, so
		// getdurata may return null afterwards.
		if(value!=null)
			this.durata =value.trim();
		else
			this.durata =value;
	}
	public String getdurata()
	{
		return this.durata;
	}
	//videoLink
	public void setvideoLink(String value)
	{
		if(value!=null)
			this.videoLink =value.trim();
		else
			this.videoLink =value;
	}
	public String getvideoLink()
	{
		return this.videoLink;
	}
//regista
	public void setregista(String value)
	{
		if(value!=null)
			this.regista =value.trim();
		else
			this.regista =value;
	}
	public String getregista()
	{
		return this.regista;
	}

	//genere
	public void setgenere(String value)
	{
		if(value!=null)
			this.genere =value.trim();
		else
			this.genere =value;
	}
	public String getgenere()
	{
		return this.genere;
	}

	//noleggio
	public void setnoleggio(String value)
	{
		if(value!=null)
			this.noleggio =value.trim();
		else
			this.noleggio =value;
	}
	public String getnoleggio()
	{
		return this.noleggio;
	}
	//thumbnailURL
	public void setthumbnailURL(String value)
	{
		if(value!=null)
			this.thumbnailURL =value.trim();
		else
			this.thumbnailURL =value;
	}
	public String getthumbnailURL()
	{
		return this.thumbnailURL;
	}

	//direttore
	public void setdirettore(String value)
	{
		if(value!=null)
			this.direttore =value.trim();
		else
			this.direttore =value;
	}
	public String getdirettore()
	{
		return this.direttore;
	}
	//nazione
	public void setnazione(String value)
	{
		if(value!=null)
			this.nazione =value.trim();
		else
			this.nazione =value;
	}
	public String getnazione()
	{
		return this.nazione;
	}

	//idevento
	public void setidevento(String value)
	{
		if(value!=null)
			this.idevento =value.trim();
		else
			this.idevento =value;
	}
	public String getidevento()
	{
		return this.idevento;
	}
	public void setattori(String value)
	{
		// A null argument drops the NOT_DEFINED default, so callers of getattori must then handle
		// null.
		if(value!=null)
			this.attori =value.trim();
		else
			this.attori =value;
	}
	public String getattori()
	{
		return this.attori;
	}

	public void settrama(String value)
	{
		// Trimming removes only leading and trailing whitespace, so line breaks inside a plot text
		// are kept.
		if(value!=null)
			this.trama =value.trim();
		else
			this.trama =value;
	}
	public String gettrama()
	{
		return this.trama;
	}

	public void setautore(String value)
	{
		if(value!=null)
			this.autore =value.trim();
		else
			this.autore =value;
	}
	public String getautore()
	{
		return this.autore;
	}

	public void settitolo(String value)
	{
		if(value!=null)
			this.titolo =value.trim();
		else
			this.titolo =value;
	}
	public String gettitolo()
	{
		return this.titolo;
	}

}
