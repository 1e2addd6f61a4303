/*
 * Fills a PaymentResponse from a flat XML document whose values are the text of the children of
 * ResponsePayment. Only end-element events matter: attributes and start events are ignored, so
 * nothing is created during parsing, and a field is simply overwritten if its element repeats.
 */
package com.cinema.web.payment;

import com.cinema.web.IResponseBuilder;

public class PaymentResponseBuilder implements IResponseBuilder<PaymentResponse> {

	@Override
	public PaymentResponse create() {
		return new PaymentResponse();
	}

	@Override
	public void onAttribute(String path, String name, String value, PaymentResponse response) {
		
	}

	@Override
	public void onStartElement(String path, String name, PaymentResponse response) {

	}

	@Override
	public void onEndElement(String path, String name, String text, PaymentResponse response) {
		// Paths are matched ignoring case, so /responsepayment/esito or /RESPONSEPAYMENT/ESITO
		// also match; every stored value is trimmed.
		if ("/ResponsePayment/Error".equalsIgnoreCase(path)) {
			// True only for trimmed text equal to true in any case; 1, yes or an empty element
			// give false, never null.
			response.setError(text.trim().equalsIgnoreCase("true"));
		} else if ("/ResponsePayment/errorMessage".equalsIgnoreCase(path)) {
			response.setErrorMessage(text.trim());
		} else if ("/ResponsePayment/Esito".equalsIgnoreCase(path)) {
			response.setEsito(text.trim());
		} else if ("/ResponsePayment/EsitoTrans".equalsIgnoreCase(path)) {
			response.setEsitoTrans(text.trim());
		} else if ("/ResponsePayment/EsitoMessage".equalsIgnoreCase(path)) {
			response.setEsitoMessage(text.trim());
		} else if ("/ResponsePayment/IdTrans".equalsIgnoreCase(path)) {
			response.setIdTrans(text.trim());
		} else if ("/ResponsePayment/IdOrdine".equalsIgnoreCase(path)) {
			response.setIdOrdine(text.trim());
		} else if ("/ResponsePayment/ReqRefNum".equalsIgnoreCase(path)) {
			response.setReqRefNum(text.trim());
		} else if ("/ResponsePayment/TimeStamp".equalsIgnoreCase(path)) {
			response.setTimeStamp(text.trim());
		} else if ("/ResponsePayment/NumAut".equalsIgnoreCase(path)) {
			response.setNumAut(text.trim());
		} else if ("/ResponsePayment/AcqBIN".equalsIgnoreCase(path)) {
			response.setAcqBin(text.trim());
		} else if ("/ResponsePayment/Stato".equalsIgnoreCase(path)) {
			response.setStato(text.trim());
		} else if ("/ResponsePayment/PanMD5".equalsIgnoreCase(path)) {
			response.setPanMd5(text.trim());
		}
	}
}
