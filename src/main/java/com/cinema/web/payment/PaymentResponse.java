/*
 * Holds the outcome fields of a payment response, each set by PaymentResponseBuilder from the
 * matching element and otherwise left null. On top of Response it adds only plain accessors, with
 * no checks or conversions.
 */
package com.cinema.web.payment;

import com.cinema.web.model.Response;

public class PaymentResponse extends Response {
	
	/**
	 * Boxed, so it stays null when the response has no Error element, which differs from an
	 * explicit false; unboxing a null here throws NullPointerException.
	 */
	Boolean error;
	/**
	 * All fields are package-private, so code in this package can read or write them without the
	 * accessors; the builder stores every string already trimmed.
	 */
	String errorMessage;
	String esito;
	String esitoTrans;
	String esitoMessage;
	String idTrans;
	String idOrdine;
	String reqRefNum;
	String timeStamp;
	String numAut;
	String acqBin;
	String stato;
	String panMd5;
	
	
	public void setError(Boolean error) {
		this.error = error;
	}

	public Boolean getError() {
		return this.error;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setEsito(String esito) {
		this.esito = esito;
	}
	
	public String getEsito() {
		return this.esito;
	}

	public void setEsitoTrans(String esitoTrans) {
		this.esitoTrans = esitoTrans;
	}
	
	public String getEsitoTrans() {
		return this.esitoTrans;
	}

	public void setEsitoMessage(String esitoMessage) {
		this.esitoMessage = esitoMessage;
	}
	
	public String getEsitoMessage() {
		return this.esitoMessage;
	}

	public void setIdTrans(String idTrans) {
		this.idTrans = idTrans;
	}
	
	public String getIdTrans() {
		return this.idTrans;
	}

	public void setIdOrdine(String idOrdine) {
		this.idOrdine = idOrdine;
	}
	
	public String getIdOrdine() {
		return this.idOrdine;
	}

	public void setReqRefNum(String reqRefNum) {
		this.reqRefNum = reqRefNum;
	}
	
	public String getReqRefNum() {
		return this.reqRefNum;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getTimeStamp() {
		return this.timeStamp;
	}

	public void setNumAut(String numAut) {
		this.numAut = numAut;
	}
	
	public String getNumAut() {
		return this.numAut;
	}

	public void setAcqBin(String acqBin) {
		this.acqBin = acqBin;
	}
	
	public String getAcqBin() {
		return this.acqBin;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}
	
	public String getStato() {
		return this.stato;
	}

	public void setPanMd5(String panMd5) {
		this.panMd5 = panMd5;
	}
	
	public String getPanMd5() {
		return this.panMd5;
	}
}
