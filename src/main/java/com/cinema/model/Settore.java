/*
 * Describes a seating sector by name and an odp code, with its seats and its prices kept in two
 * lists. Both lists are created in the constructor and grown through the add methods. Index
 * lookups and the last-item methods return null for out-of-range indexes or empty lists rather
 * than throwing. The two string setters trim their value and throw on null.
 */
package com.cinema.model;

import java.util.ArrayList;

public class Settore {

	private ArrayList<Posto> posti = null;
	private ArrayList<Prezzo> prezzi = null;
	private String odp = null;
	private String nome = null;

	///////////////////////////////////////////////////////////////////////////
	public Settore() {
		// Created here, so getPosti and getPrezzi return a list, possibly empty, for a new sector.
		posti = new ArrayList<Posto>();
		prezzi = new ArrayList<Prezzo>();
	}



    ///////////////////////////////////////////////////////////////////////////
	public void addPosto(Posto posto) {
		if (posti==null)
			posti = new ArrayList<Posto>();
		posti.add(posto);
	}

	//////////////////////////////////////////////////////////////////////////
	// Restituisce l'elemento a sIndexOf posizioni da sinistra.
	public Posto getPostoAtIndex(int sIndexOf) {
		// A negative index or one at or past the size gives null.
		if (sIndexOf >= 0 && sIndexOf < posti.size())
			return posti.get(sIndexOf);
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	public ArrayList<Posto> getPosti() {
		return  posti;
	}

	///////////////////////////////////////////////////////////////////////////
	public Posto lastPosto() {
		// An empty list gives null instead of an IndexOutOfBoundsException.
		if (posti.size() == 0)
			return null;
		return posti.get(posti.size() - 1);
	}
	///////////////////////////////////////////////////////////////////////////
	public void addPrezzo(Prezzo prezzo) {
		if (prezzi==null)
			prezzi = new ArrayList<Prezzo>();
		prezzi.add(prezzo);
	}

	//////////////////////////////////////////////////////////////////////////
	// Restituisce l'elemento a sIndexOf posizioni da sinistra.
	public Prezzo getPrezzoAtIndex(int sIndexOf) {
		// Index 0 on an empty list gives null; MapCustom.choosePrice can store that null as a
		// seat's price on its cinecard path.
		if (sIndexOf >= 0 && sIndexOf < prezzi.size())
			return prezzi.get(sIndexOf);
		return null;
	}
	///////////////////////////////////////////////////////////////////////////
	public Prezzo lastPrezzo() {
		if (prezzi.size() == 0)
			return null;
		return prezzi.get(prezzi.size() - 1);
	}

	///////////////////////////////////////////////////////////////////////////
	public ArrayList<Prezzo> getPrezzi() {
		return prezzi;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setOdp(String value) {
		// trim() throws NullPointerException on null input.
		odp = value.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getOdp() {
		return odp;
	}

	///////////////////////////////////////////////////////////////////////////
	public void setNome(String value) {
		nome = value.trim();
	}

	///////////////////////////////////////////////////////////////////////////
	public String getNome() {
		return nome;
	}

} // class Settore
