/*
 * Detail record for one cinema: identity, contact numbers, web site, service flags, booking cap,
 * hall and seat counts, and coordinates. String setters trim non-null input and store null as
 * null. The coordinate setters parse text, and the rest store primitives unchanged. Unlike Cinema,
 * the hall and seat counts here are ints and the booking cap starts at 0.
 */
package com.cinema.model;

public class InfoCinema
{

private String id_cinema;
private String nome;
private String citta;
private String indirizzo;
private String telefono;
private String fax;
private String web_site;
private String telefono_call_center;
private String telefono_info_programmazione;
/**
 * All three flags default to false, so a record filled without them reports every service as
 * unavailable.
 */
private boolean prenotazioni;
private boolean cinecard;
private boolean acquisti;
/**
 * Defaults to 0 until setMax_prenotazioni runs, so an unset cap cannot be told apart from a zero
 * cap.
 */
private int max_prenotazioni;
private int sale;
private int posti;
private double latitudine;
private double longitudine;


/**
 * Every string setter here follows the same pattern: null is kept, and anything else is trimmed,
 * so " 12 " is stored as "12".
 */
public void setId_cinema(String value)
{
	if(value!=null)
		id_cinema =value.trim();
	else
		id_cinema =value;
}
public String getId_cinema()
{
	return id_cinema;
}

public void setNome(String value)
{
	if(value!=null)
		nome =value.trim();
	else
		nome =value;
}
public String getNome()
{
	return nome;
}

public void setCitta(String value)
{
	if(value!=null)
		citta =value.trim();
	else
		citta =value;
}
public String getCitta()
{
	return citta;
}


public void setIndirizzo(String value)
{
	if(value!=null)
		indirizzo =value.trim();
	else
		indirizzo =value;
}
public String getIndirizzo()
{
	return indirizzo;
}


public void setTelefono(String value)
{
	if(value!=null)
		telefono =value.trim();
	else
		telefono =value;
}
public String getTelefono()
{
	return telefono;
}


public void setFax(String value)
{
	if(value!=null)
		fax =value.trim();
	else
		fax =value;
}
public String getFax()
{
	return fax;
}

public void setWeb_site(String value)
{
	if(value!=null)
		web_site =value.trim();
	else
		web_site =value;
}
public String getWeb_site()
{
	return web_site;
}

public void setTelefono_call_center(String value)
{
	if(value!=null)
		telefono_call_center =value.trim();
	else
		telefono_call_center =value;
}
public String getTelefono_call_center()
{
	return telefono_call_center;
}

public void setTelefono_info_programmazione(String value)
{
	if(value!=null)
		telefono_info_programmazione =value.trim();
	else
		telefono_info_programmazione =value;
}
public String getTelefono_info_programmazione()
{
	return telefono_info_programmazione;
}



public void setPrenotazioni(boolean value)
{
	prenotazioni = value;
	
}
public boolean isPrenotazioni()
{
	return prenotazioni;
}


public void setCinecard(boolean value)
{
	cinecard = value;
	
}
public boolean isCinecard()
{
	return cinecard;
}


public void setAcquisti(boolean value)
{
	acquisti = value;
	
}
public boolean isAcquisti()
{
	return acquisti;
}

public void setMax_prenotazioni(int value)
{
	max_prenotazioni = value;
	
}
public int getMax_prenotazioni()
{
	return max_prenotazioni;
}

public void setSale(int value)
{
	sale = value;
	
}
public int getSale()
{
	return sale;
}

public void setPosti(int value)
{
	posti = value;
	
}
public int getPosti()
{
	return posti;
}

/**
 * Unlike the string setters there is no null check here. Null throws NullPointerException on trim
 * and bad text throws NumberFormatException, leaving the previous value, which starts at 0.0.
 */
public void setLatitudine(String value)
{
	latitudine=Double.parseDouble(value.trim());
}
public double getLatitudine()
{
	return latitudine;
}

public void setLongitudine(String value)
{
	longitudine=Double.parseDouble(value.trim());
}
public double getLongitudine()
{
	return longitudine;
}

}
