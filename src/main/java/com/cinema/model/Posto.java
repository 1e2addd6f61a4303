/*
 * One seat in a map: an id, a sale-order string, row and column positions, and an integer status,
 * all defaulting to null or 0.
 */
package com.cinema.model;

public class Posto
{
	private String idposto=null;
	private String ordine_ven=null;
	private int fila=0;
	private int colonna=0;
	/**
	 * Stored as given; this class attaches no meaning to particular values.
	 */
	private int status=0;
	
	/**
	 * Trims the id, so a null argument throws; setOrdine_ven behaves the same way.
	 */
	public void setIdposto(String id)
	{
		this.idposto=id.trim();
	}
	public String getIdposto()
	{
		return idposto;
	}

	public void setOrdine_ven(String value)
	{
		this.ordine_ven=value.trim();
	}
	public String getOrdine_ven()
	{
		return ordine_ven;
	}
	public void setFila(int value)
	{
		this.fila=value;
	}
	public int getFila()
	{
		return fila;
	}
	
		
	public void setColonna(int value)
	{
		this.colonna=value;
	}
	public int getColonna()
	{
		return colonna;
	}

	public void setStatus(int value)
	{
		this.status=value;
	}
	public int getStatus()
	{
		return status;
	}	
}
