/*
 * Builds a CreditCardResponse from a card group list. Each CreditCard start element appends a new
 * card, and the IdCarta and Nome end elements that follow fill in its id and name.
 */
package com.cinema.web.creditcard;

import com.cinema.model.CreditCard;
import com.cinema.web.IResponseBuilder;

public class CreditCardResponseBuilder implements IResponseBuilder<CreditCardResponse>{

	/*
	 * <?xml version="1.0" encoding="iso-8859-1"?>
<gruppiList>
<CreditCard>
<IdCarta>AE</IdCarta>
<Nome>American Express</Nome>
</CreditCard>
<CreditCard>
<IdCarta>DC</IdCarta>
<Nome>Diners Club</Nome>
</CreditCard>
</gruppiList>
	 * 
	 */
	
	@Override
	public CreditCardResponse create() {
		return new CreditCardResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value,
			CreditCardResponse response) {
		
	}

	@Override
	public void onEndElement(String path, String name, String text,
			CreditCardResponse response) {
		// End paths match ignoring case, but the start path below must match exactly; a card's
		// fields always go to the last card added.
		if("/gruppiList/CreditCard/IdCarta".equalsIgnoreCase(path)){
			response.lastCreditCard().setCartaId(text);
		}else if("/gruppiList/CreditCard/Nome".equalsIgnoreCase(path)){
			response.lastCreditCard().setCartaNome(text);
		}
	}

	@Override
	public void onStartElement(String path, String name,
			CreditCardResponse response) {
		if("/gruppiList/CreditCard".equals(path)) {
			CreditCard carta = new CreditCard();
			response.addCreditCard(carta);
		}
		
	}

}
