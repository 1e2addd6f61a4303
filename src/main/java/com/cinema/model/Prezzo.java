/*
 * A ticket price entry: ids for the ticket and the ticket type, a seat description, ticket and
 * type labels, and a float base price plus supplement. String setters trim, so they need non-null
 * input.
 */
package com.cinema.model;

public class Prezzo
{
	private String idbiglietto=null;
	private String idtipobigl=null;
	private String descr_posto=null;
	private String biglietto=null;
	private String tipo=null;
	/**
	 * Both amounts default to 0, so an entry with only one of them set still gives a correct sum.
	 */
	private float prezzo=0;
	private float supplemento=0;
	
	
	public void setIdbiglietto(String value)
	{
		this.idbiglietto=value.trim();
	}
	public String getIdbiglietto()
	{
		return idbiglietto;
	}
	
	public void setIdtipobigl(String value)
	{
		this.idtipobigl=value.trim();
	}
	public String getIdtipobigl()
	{
		return idtipobigl;
	}

	public void setDescr_posto(String value)
	{
		this.descr_posto=value.trim();
	}
	public String getDescr_posto()
	{
		return descr_posto;
	}
	
	public void setBiglietto(String value)
	{
		this.biglietto=value.trim();
	}
	public String getBiglietto()
	{
		return biglietto;
	}
	
	public void setTipo(String value)
	{
		this.tipo=value.trim();
	}
	public String getTipo()
	{
		return tipo;
	}
	
	public void setPrezzo(float value)
	{
		this.prezzo=value;
	}
	public float getPrezzo()
	{
		return prezzo;
	}
	
	public void setSupplemento(float value)
	{
		this.supplemento=value;
	}
	public float getSupplemento()
	{
		return supplemento;
	}
	
	/**
	 * Total for this entry, base plus supplement: 7.50 + 1.00 gives 8.50. Float arithmetic can
	 * leave small rounding error.
	 */
	public float getPrice()
	{
		return prezzo+supplemento;
	}
}
