/*
 * Payment-card model built on Property, adding a card id and card name that the setters trim when
 * non-null, plus an optional nested CreditCard reference.
 */
package com.cinema.model;

public class CreditCard extends Property
{
	private String id_carta=null;
	private String nome_carta=null;
	private CreditCard carta=null;
  
public CreditCard()
	{
		super();
	}

	public CreditCard(String id, String name)
	{
		super(id, name);
	}


	
public void setCartaId(String cartaId) 
	{
		this.id_carta = cartaId;
		if(id_carta!=null){
			id_carta = id_carta.trim();
		}
	}
	public String getCartaId() 
	{
		return id_carta;
	}

	public void setCartaNome(String cartaNome) 
	{
		this.nome_carta = cartaNome;
		if(nome_carta!=null){
			nome_carta = nome_carta.trim();
		}
	}
	public String getCartaNome() 
	{
		return nome_carta;
	}
	

	public void setCarta(CreditCard value)
	{
		carta = value;
	}
	public CreditCard getCarta()
	{
		return carta;
	}
	/**
	 * Returns the card name, so anything relying on toString, such as an ArrayAdapter, shows the
	 * name; this is null until setCartaNome gets a value.
	 */
	@Override
	public String toString()
	{
		return nome_carta;
	}
	
}
