// Replacement of the payment gateway (billing stand-in) for tests and the start command:
// /iphone/WSC_Payment_SSB.asmx/<op> on checkout.ticketing.example. getCardEnabled lists the card
// types of the data file, getIdOrdine issues a new order id, executePayment checks the order and
// card data and then refuses (Esito 05) unless TicketingServer.setPaid(true), when it authorises
// (Esito 00) and records the transaction that setAcquistoPostiIPH later checks.
package com.cinema.stub;

import com.cinema.stub.CinemaData.Card;
import com.cinema.stub.CinemaData.Cinema;
import com.cinema.stub.CinemaData.Order;
import com.cinema.stub.TicketingServer.Call;
import com.cinema.stub.TicketingServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;

final class PaymentGateway {

	private PaymentGateway() {}

	/** An operation; null for an unknown one. */
	static Reply call(CinemaData d, String op, Call c) throws Exception {
		switch (op) {
		case "getCardEnabled": return cards(d, c);
		case "getIdOrdine": return newOrder(d, c);
		case "executePayment": return pay(d, c);
		default: return null;
		}
	}

	/** getCardEnabled(idcinema): the card types, none for a cinema that takes no credit cards. */
	private static Reply cards(CinemaData d, Call c) {
		Cinema k = d.cinemas.get(c.param("idcinema"));
		Xml x = new Xml().start("gruppiList");
		if (k != null && k.creditcard())
			for (Card card : d.cards)
				x.start("CreditCard").leaf("IdCarta", card.id()).leaf("Nome", card.name()).end();
		return Reply.xml(x);
	}

	/** getIdOrdine(idcinema): a new order id, as a .NET string element; 404 for an unknown cinema. */
	private static Reply newOrder(CinemaData d, Call c) {
		String cinema = c.param("idcinema");
		if (!d.cinemas.containsKey(cinema))
			return Reply.text(404, "Cinema not found");
		String id = cinema + String.format("%08d", d.next());
		synchronized (d) {
			d.orders.put(id, new Order(id, cinema));
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"" + BoxOffice.NS + "\">" + id + "</string>");
	}

	/**
	 * executePayment(idcinema, idOrdine, amount in cents, CC_PAN, CC_MESE, CC_ANNO (two digits),
	 * CC_CVV2, CC_TYPE, CC_TITOLARE, CC_EMAIL): ResponsePayment with Error, errorMessage, Esito
	 * (00 authorised, 05 refused, 12 invalid card data, 99 unknown or used order), EsitoTrans,
	 * EsitoMessage, IdTrans, IdOrdine, ReqRefNum, TimeStamp, NumAut, AcqBIN, Stato, PanMD5.
	 */
	private static Reply pay(CinemaData d, Call c) throws Exception {
		String cinema = c.param("idcinema"), orderId = c.param("idOrdine"), pan = c.param("CC_PAN");
		String month = c.param("CC_MESE"), year = c.param("CC_ANNO"), cvv = c.param("CC_CVV2"), type = c.param("CC_TYPE");
		String holder = c.param("CC_TITOLARE"), email = c.param("CC_EMAIL");
		int amount = Integer.parseInt(c.param("amount"));
		String panMd5 = HexFormat.of().withUpperCase()
				.formatHex(MessageDigest.getInstance("MD5").digest(pan.getBytes(StandardCharsets.US_ASCII)));
		String now = LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		synchronized (d) {
			Order o = d.orders.get(orderId);
			String esito, message;
			if (o == null || !o.cinemaId.equals(cinema) || o.paid) {
				esito = "99";
				message = "Ordine sconosciuto o già pagato";
			} else if (!validCard(d, pan, month, year, cvv, type) || holder.length() < 3 || !email.contains("@") || amount <= 0) {
				esito = "12";
				message = "Dati della carta non validi";
			} else if (!d.paid) {
				esito = "05";
				message = "Transazione negata dall'emittente";
			} else {
				esito = "00";
				message = "Transazione autorizzata";
				o.paid = true;
				o.amount = amount;
				o.panMd5 = panMd5;
				o.idTrans = String.format("%010d", 8000000000L + d.next());
			}
			boolean ok = o != null && o.paid && esito.equals("00");
			return Reply.xml(new Xml().start("ResponsePayment").leaf("Error", esito.equals("99"))
					.leaf("errorMessage", esito.equals("99") ? message : "").leaf("Esito", esito)
					.leaf("EsitoTrans", ok ? "APPROVATA" : "NEGATA").leaf("EsitoMessage", message)
					.leaf("IdTrans", ok ? o.idTrans : "").leaf("IdOrdine", orderId)
					.leaf("ReqRefNum", ok ? orderId + "-" + o.idTrans : "").leaf("TimeStamp", now)
					.leaf("NumAut", ok ? o.idTrans.substring(4) : "")
					.leaf("AcqBIN", pan.length() >= 6 ? pan.substring(0, 6) : "")
					.leaf("Stato", ok ? "AUTORIZZATO" : "RIFIUTATO").leaf("PanMD5", panMd5));
		}
	}

	private static boolean validCard(CinemaData d, String pan, String month, String year, String cvv, String type) {
		if (!pan.matches("\\d{13,19}") || !cvv.matches("\\d{3,4}") || !month.matches("0[1-9]|1[0-2]") || !year.matches("\\d{2}"))
			return false;
		if (YearMonth.of(2000 + Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now()))
			return false;
		return d.cards.stream().anyMatch(card -> card.id().equals(type));
	}
}
