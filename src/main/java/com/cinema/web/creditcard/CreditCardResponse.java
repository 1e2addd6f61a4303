/*
 * Collects the cards of one parsed list in document order; lastCreditCard returns the newest card
 * and throws IndexOutOfBoundsException while the list is still empty.
 */
package com.cinema.web.creditcard;

import com.cinema.model.CreditCard;
import com.cinema.web.model.Response;

import java.util.ArrayList;

public class CreditCardResponse extends Response{

	private ArrayList<CreditCard> results = new ArrayList<CreditCard>();
	
	public void addCreditCard(CreditCard creditcard){
		this.results.add(creditcard);
	}
	
	public CreditCard lastCreditCard(){
		return this.results.get(this.results.size()-1);
	}
	
	public ArrayList<CreditCard> getResults(){
		return results;
	}

	
	
}
