/*
 * Runs the credit card checkout for the seats chosen in the shared Schedule. It holds those seats
 * on the ticketing server, loads the card types the cinema accepts, charges the card, records the
 * purchase and then swaps the form for a confirmation panel. processPayment is a numbered state
 * machine, and the tasks' onPostExecute methods pick the next stage. The chain 8 then 7 runs on
 * creation, and 0, (1,) 2, 3, 4, 5 runs on an OK press; 9 releases held seats and 10 leaves. The
 * fields blocked and payed carry state across stages, and finish reads them to choose the result
 * code and whether to release a hold.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.CreditCard;
import com.cinema.model.Schedule;
import com.cinema.model.SeatMap;
import com.cinema.util.NoDefaultSpinner;
import com.cinema.web.Communicator;
import com.cinema.web.creditcard.CreditCardResponse;
import com.cinema.web.creditcard.CreditCardResponseBuilder;
import com.cinema.web.model.Request;
import com.cinema.web.payment.PaymentResponse;
import com.cinema.web.payment.PaymentResponseBuilder;
import com.cinema.web.soap.SoapResponse;
import com.cinema.web.soap.SoapResponseBuilder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Expects CinemaApplication to already hold a film and a schedule with a selected time and
 * selected seats, since onCreate reads them directly.
 */
public class CreditCardActivity extends CommonActivity {

	/**
	 * Spinners for card type, expiry month and expiry year; ValidateData needs each to have a
	 * selected position of zero or more.
	 */
	private NoDefaultSpinner ccCarta = null;
	private NoDefaultSpinner ccMese = null;
	private NoDefaultSpinner ccAnno = null;
	private EditText ccNum = null;
	private EditText ccName = null;
	private EditText ccCvv = null;
	private EditText ccEmail = null;
	private Button btnOk = null;
	private Button btn_call;
	/**
	 * Shared booking state from CinemaApplication, read for the seats, event, price and
	 * confirmation text.
	 */
	private Schedule schedule = null;
	/**
	 * Cinema id, trimmed once in onCreate and sent as idcinema with every request.
	 */
	private String cinema_id = null;
	/**
	 * Seat ids joined by ";", sent when holding and releasing seats.
	 */
	private String seatlist = null;
	/**
	 * Seat ids each followed by its ticket id in brackets, sent only with the purchase in stage 4.
	 */
	private String seatelenco = null;
	/**
	 * Session id sent with the hold, purchase and release calls so the server can link them.
	 */
	private String curSession = null;
	private String evento = null;
	/**
	 * Order id from getOrdineTask, used as idOrdine for both the payment and the purchase.
	 */
	private String token = null;
	/**
	 * Total from the schedule in currency units; executePaymentTask sends it in hundredths.
	 */
	private float price = 0;
	/**
	 * Set from the payment response in stage 3's callback and passed to the purchase in stage 4.
	 */
	private String codCC = null;
	private String transCC = null;
	/**
	 * True once seats are held (set in stage 7, cleared in stage 9); stage 0 and finish both read
	 * it.
	 */
	private Boolean blocked = false;
	/**
	 * Starts as QUASI, becomes NO on stages 4, 9 and 10 and SI on stage 5; finish maps SI, NO and
	 * anything else to three result codes.
	 */
	private String payed = "QUASI";
	/**
	 * Count of release calls in a row that threw, kept across sbloccaPostiTask instances because
	 * each retry builds a new task.
	 */
	private int releaseFailures = 0;
	private ArrayList<CreditCard> ccTypeList;
	/**
	 * Local part of 1 to 256 allowed characters, then "@", a label starting with a letter or
	 * digit, and one or more dot-separated labels. matches() requires the whole text to fit.
	 */
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_screen);

		btn_call = (Button) findViewById(R.id.creditcard_btn_callcenter);

		// ACTION_CALL dials straight away instead of opening the dialer, so the confirmation
		// dialog is the only step before the call. Annulla passes no listener and just closes the
		// dialog.
		btn_call.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
				alertDialog.setTitle("Call Center");
				alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:800000000"));
						startActivity(callIntent);
					}
				});

				alertDialog.setNegativeButton("Annulla", null);

				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});

		// The custom font is loaded from the app assets and applied only to the title.
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
		TextView customText1 = (TextView) findViewById(R.id.creditcard_title);
		customText1.setTypeface(font1);

		// Adjust the call button height and title margins for specific screen sizes
		final DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		int screen_height = window.getDefaultDisplay().getHeight();

		// Only these exact pixel heights get fixed sizes, and 854 is further split by density.
		// Sizes are given in dip and converted to pixels; for example, 52 dip at density 1.5 gives
		// 78 px, with the cast dropping any fraction. Any other screen keeps the sizes from the
		// layout.
		if(screen_height == 400) {
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = pixel;
			// The height is changed on the existing params object, so requestLayout is needed for
			// the new value to be measured.
			btn_call.requestLayout();

			int px_margin_lr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int px_margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px_margin_lr, px_margin_top, px_margin_lr, 0);
		} else if(screen_height == 432) {
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = pixel;
			btn_call.requestLayout();

			int px_margin_lr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int px_margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px_margin_lr, px_margin_top, px_margin_lr, 0);
		} else if(screen_height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = pixel;
			btn_call.requestLayout();

			int px_margin_lr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
			int px_margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px_margin_lr, px_margin_top, px_margin_lr, 0);
		} else if(screen_height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = pixel;
			btn_call.requestLayout();

			int px_margin_lr = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			int px_margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px_margin_lr, px_margin_top, px_margin_lr, 0);
		}

		// The payment form starts visible and the confirmation hidden; showConfirm later reverses
		// this and onResume picks backgrounds by which one is visible.
		RelativeLayout ccPay = (RelativeLayout) findViewById(R.id.ccPay_screen);
		ccPay.setVisibility(View.VISIBLE);

		RelativeLayout ccConfirm = (RelativeLayout) findViewById(R.id.ccConfirm_screen);
		ccConfirm.setVisibility(View.GONE);

		schedule = ((CinemaApplication) getApplication()).getSchedule();

		ccCarta = (NoDefaultSpinner)findViewById(R.id.ccScreen_CCtype);
		ccMese = (NoDefaultSpinner)findViewById(R.id.ccScreen_CCmese);
		ccAnno = (NoDefaultSpinner)findViewById(R.id.ccScreen_CCanno);

		ccNum = (EditText)findViewById(R.id.ccScreen_CCnum);
		ccName = (EditText)findViewById(R.id.ccScreen_CCnome);
		ccCvv = (EditText)findViewById(R.id.ccScreen_CCcvv);

		ccEmail = (EditText)findViewById(R.id.ccScreen_CCemail);

		btnOk = (Button)findViewById(R.id.ccScreen_button);

		// Every edit re-runs ValidateData, so the OK button follows the form's state as the user
		// types.
		ccNum.addTextChangedListener(new GenericTextWatcher(ccNum));
		ccName.addTextChangedListener(new GenericTextWatcher(ccName));
		ccCvv.addTextChangedListener(new GenericTextWatcher(ccCvv));
		ccEmail.addTextChangedListener(new GenericTextWatcher(ccEmail));

		ccCarta.setOnItemSelectedListener(new SpinnerItemSelectedListener());

		// Months are two-digit strings because the selected text is sent unchanged as CC_MESE.
		String[] array_mesi = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
		ccMese.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		ArrayAdapter<String> adapMese = new ArrayAdapter<String>(this,
				R.layout.spinnerlayout, array_mesi);
		adapMese.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ccMese.setAdapter(adapMese);

		// The year spinner lists the current year and the ten after it, eleven entries in all.
		// Stage 3 sends only the last two digits via substring(2).
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String[] array_anni = {""+year, ""+(year+1), ""+(year+2), ""+(year+3), ""+(year+4),
				""+(year+5), ""+(year+6), ""+(year+7), ""+(year+8), ""+(year+9), ""+(year+10)};
		ccAnno.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		ArrayAdapter<String> adapAnno = new ArrayAdapter<String>(this,
				R.layout.spinnerlayout, array_anni);
		adapAnno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ccAnno.setAdapter(adapAnno);

		// An OK press first hides the keyboard and shows the spinner. Stage 0 then decides whether
		// seats must be held again before the order id is requested.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hideKeyboard();
				showSpinner();
				processPayment(0);
			}
		});

		int i;

		cinema_id = ((CinemaApplication) getApplication()).getFilm().getCinema().getId().trim();

		ArrayList<SeatMap> list = schedule.getSelectedSeats();
		StringBuffer buffer = new StringBuffer();

		// Two seats with ids F7 and F8 give "F7;F8". No selected seats gives an empty string.
		for(i=0; i<list.size(); i++) {
			String element = list.get(i).getPosto().getIdposto();
			if(i == 0) buffer.append(element);
			else buffer.append(";" + element);
		}
		
		seatlist = buffer.toString();

		buffer = new StringBuffer();

		// The same two seats with ticket ids 2 and 3 give "F7[2];F8[3]".
		for(i=0; i<list.size(); i++) {
			SeatMap seat = list.get(i);
			String element = seat.getPosto().getIdposto() + "[" + seat.getPrezzo().getIdbiglietto() + "]";
			if(i == 0) buffer.append(element);
			else buffer.append(";" + element);
		}
		
		seatelenco = buffer.toString();

		// A random UUID with its four hyphens removed leaves a 32-character hex id. It is created
		// once per activity, so every hold, purchase and release from this screen shares it.
		curSession = UUID.randomUUID().toString();
		curSession = curSession.replaceAll("-", "");

		schedule.setSession(curSession);
		evento = schedule.getSelectedTime().getId();

		price = schedule.getPrice();

		// Disables persistent HTTP connections for the platform's URL connection stack. It is set
		// before the first network stage is started below.
		System.setProperty("http.keepAlive", "false");

		// Seats are held as soon as the screen opens, before any card data is entered.
		processPayment(8);
	}

	/**
	 * Also reached from stage 10. A result of RESULT_FIRST_USER means the purchase never reached
	 * stage 4; in that case seats still held are released before leaving.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();

		// equalsIgnoreCase on payed is safe from null because the field starts non-null and is
		// only assigned literals.
		if(payed.equalsIgnoreCase("SI")) {
			setResult(RESULT_OK, data);
		} else if(payed.equalsIgnoreCase("NO")) {
			setResult(RESULT_CANCELED, data);
		} else {
			setResult(RESULT_FIRST_USER, data);

			if(blocked) {
				// Starts the release call, then continues to super.finish without waiting for its
				// answer.
				processPayment(9);
			}
		}

		super.finish();
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token identifies the window whose soft keyboard is closed; the email
		// field is used here.
		inputManager.hideSoftInputFromWindow(ccEmail.getWindowToken(), 0);
	}
	
	public void processPayment(int stage) {
		// Stages 1, 2, 3, 4, 7, 8 and 9 start a network task whose callback chooses the next
		// stage. Stages 5 and 10 end the flow, and any unmatched number only hides the spinner.
		switch(stage) {
		case 0:
			// A hold from creation or an earlier attempt is reused, so only an unheld session
			// calls the blocking service again.
			if(blocked) processPayment(2);
			else processPayment(1);
			break;
		case 1:
			new bloccaPostiTask(this, cinema_id, seatlist, curSession, evento).execute((Void) null);
			break;
		case 2:
			new getOrdineTask(this, cinema_id).execute((Void) null);
			break;
		case 3:
			// Card fields are read at the moment of the call. The card type's position in the
			// spinner indexes ccTypeList, which setList filled with the same list given to the
			// adapter, so the two stay aligned.
			new executePaymentTask(this, cinema_id, token, price,
					ccNum.getText().toString().trim(), ccMese.getSelectedItem().toString(), 
					ccAnno.getSelectedItem().toString().substring(2), ccCvv.getText().toString().trim(),
					ccTypeList.get(ccCarta.getSelectedItemPosition()).getCartaId(), ccName.getText().toString().trim(),
					ccEmail.getText().toString().trim()).execute((Void) null);
			break;
		case 4:
			// The purchase runs with system code "11", and its success leads to stage 5.
			new acquistaPostiTask(this, cinema_id, evento, curSession, "11", transCC, token, 
					codCC, ccName.getText().toString().trim(), ccEmail.getText().toString().trim(), seatelenco).execute((Void) null);
			// payed is set to NO as soon as the purchase starts. Until stage 5, finish therefore
			// returns RESULT_CANCELED and does not start a release.
			payed = "NO";
			break;
		case 5:
			// Reached only after the purchase service returns esito true; finish will then report
			// RESULT_OK.
			payed = "SI";
			showConfirm();
			break;
		case 7:
			// blocked is set when the card list download starts, not when it ends, so the hold
			// counts even if that download fails.
			new downloadAsyncTask(this, cinema_id).execute((Void) null);
			blocked = true;
			break;
		case 8:
			new preBloccaPostiTask(this, cinema_id, seatlist, curSession, evento).execute((Void) null);
			break;
		case 9:
			// Clears payed and blocked right away. A later OK press then goes through stage 1 and
			// holds the seats again before paying.
			new sbloccaPostiTask(this, cinema_id, seatlist, curSession, evento).execute((Void) null);
			payed = "NO";
			blocked = false;
			break;
		case 10:
			// Used after a failed hold; payed NO keeps finish from trying to release seats that
			// were never held.
			payed = "NO";
			finish();
			break;
		default:
			dismissSpinner();
			break;
		}
	}
	
	private void setToken(String tok) {
		// Trimmed so surrounding whitespace from the service text is not sent back as idOrdine.
		token = tok.trim();
	}

	private void setCodCC(String cod, String trans) {
		codCC = cod;
		transCC = trans;
	}

	/**
	 * Text watcher shared by the four text fields; only afterTextChanged acts.
	 */
	private class GenericTextWatcher implements TextWatcher {

		private View view;

		private GenericTextWatcher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		public void afterTextChanged(Editable editable) {
			ValidateData();
		}
	}

	/**
	 * Attached to all three spinners so a new selection re-checks the form.
	 */
	public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			ValidateData();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	
	
	private void ValidateData() {
		// The button is disabled first, so any single failing check leaves it off.
		btnOk.setEnabled(false);
		// Needs a selection in each spinner, at least 3 CVV characters, at least 16 card number
		// characters, a name of at least 3 characters and an email matching the pattern. Lengths
		// count raw characters, while stage 3 trims before sending.
		if((ccCarta.getSelectedItemPosition() >= 0) && (ccMese.getSelectedItemPosition() >= 0) && (ccAnno.getSelectedItemPosition() >= 0) && (ccCvv.getText().length() >= 3) && (ccNum.getText().length() >= 16) && (ccName.getText().length() >= 3) && (EMAIL_ADDRESS_PATTERN.matcher(ccEmail.getText()).matches()))
			btnOk.setEnabled(true);
	}

	private void setList(ArrayList<CreditCard> list) {
		// ArrayAdapter labels each entry with the CreditCard's toString.
		ArrayAdapter<CreditCard> adapter2 = new ArrayAdapter<CreditCard>(this, R.layout.spinnerlayout, list);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.ccCarta.setAdapter(adapter2);
		// Kept so stage 3 can map the selected position back to a card id.
		this.ccTypeList = list;
	}

	private void showConfirm() {
		// Fills the confirmation panel from the schedule and the charged price, then swaps it in
		// for the payment form.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.ITALY);

		TextView cinemaTxt = (TextView) findViewById(R.id.ccConfirm_ccValueCinema);
		cinemaTxt.setText(schedule.getFilm().getCinema().getName());

		TextView filmTxt = (TextView) findViewById(R.id.ccConfirm_ccValueFilm);
		filmTxt.setText(schedule.getFilm().getName());

		TextView dataTxt = (TextView) findViewById(R.id.ccConfirm_ccValueData);

		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj;
		try {
			// The schedule name is parsed as yyyy-MM-dd and shown as an upper-case Italian long
			// date. If parsing fails, the date view keeps its layout text.
			dateObj = curFormater.parse(schedule.getName());
			SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy", Locale.ITALY);
			dataTxt.setText(postFormater.format(dateObj).toUpperCase());
		} catch (ParseException e) {}

		TextView oraTxt = (TextView) findViewById(R.id.ccConfirm_ccValueOra);
		oraTxt.setText(schedule.getSelectedTime().getName());

		ArrayList<SeatMap> list = schedule.getSelectedSeats();
		StringBuffer poltrone = new StringBuffer();

		// On this panel the seat ids are joined with spaces rather than semicolons.
		for(int i=0; i<list.size(); i++) {
			String element = list.get(i).getPosto().getIdposto();
			if(i == 0) poltrone.append(element);
			else poltrone.append(" " + element);
		}

		TextView postiTxt = (TextView) findViewById(R.id.ccConfirm_ccValuePosti);
		// Shows how many seats were bought; the list of seat ids goes into the next view.
		postiTxt.setText(list.size()+"");

		TextView poltroneTxt = (TextView) findViewById(R.id.ccConfirm_ccValuePoltrone);
		poltroneTxt.setText(poltrone);

		TextView importoTxt = (TextView) findViewById(R.id.ccConfirm_ccValueImporto);
		// The float price is formatted with Italian currency conventions.
		importoTxt.setText(nf.format(price));

		RelativeLayout ccPay = (RelativeLayout) findViewById(R.id.ccPay_screen);
		ccPay.setVisibility(View.GONE);
		// The hidden form drops its background so its bitmap is no longer referenced by a view.
		ccPay.setBackgroundResource(0);

		RelativeLayout ccConfirm = (RelativeLayout) findViewById(R.id.ccConfirm_screen);
		ccConfirm.setVisibility(View.VISIBLE);

		// Size the background bitmap to the screen
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The background bitmap is decoded at the display size through the inherited
		// decodeSampledBitmapFromResource.
		Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(),
				R.drawable.pagamento_conferma, d.getWidth(), d.getHeight()));
		ccConfirm.setBackgroundDrawable(bg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Get a reference to the RelativeLayout
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.creditcard_screen);
		// Size the background bitmaps to the screen
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Create the background drawable
		Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1, d.getWidth(), d.getHeight()));
		lay.setBackgroundDrawable(bg);

		RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.ccPay_screen);
		RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.ccConfirm_screen);
		// Only the box on show gets its background: the payment box, or the confirmation once
		// showConfirm has replaced it.
		if (lay2.getVisibility() == View.VISIBLE) {
			lay2.setBackgroundDrawable(new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.pagamento_conferma, d.getWidth(), d.getHeight())));
		} else {
			Drawable bg1 = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.pagamento_box, d.getWidth(), d.getHeight()));
			lay1.setBackgroundDrawable(bg1);
			lay2.setBackgroundResource(0);
		}

		// The button's background is reset first and then set again from the drawable resource.
		btn_call.setBackgroundResource(0);
		btn_call.setBackgroundResource(R.drawable.btn_callcenter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.creditcard_screen);
		lay.setBackgroundResource(0);

		RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.ccPay_screen);
		lay1.setBackgroundResource(0);

		RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.ccConfirm_screen);
		lay2.setBackgroundResource(0);

		btn_call.setBackgroundResource(0);
		System.gc();
	}

	/**
	 * Loads the card types the cinema accepts. Its result is null when the call throws or the
	 * response is not successful.
	 */
	private class downloadAsyncTask extends AsyncTask<Void, Void, ArrayList<CreditCard>> {

		private final Context context;
		private final String id_cinema;

		public downloadAsyncTask(Context context, final String id_cinema) {
			this.context = context;
			this.id_cinema = id_cinema;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<CreditCard> doInBackground(Void... params) {
			// POST over HTTPS to the payment host, with the cinema id as the only parameter.
			Request request = new Request("WSC_Payment_SSB.asmx", "getCardEnabled");
			request.setParameter("idcinema", id_cinema);
			request.setMethod("POST");
			request.setSchema("HTTPS");
			request.setHost(Constants.SERVER_HOSTPAY);

			CreditCardResponseBuilder builder = new CreditCardResponseBuilder();
			CreditCardResponse response = null;

			ArrayList<CreditCard> list = null;

			try {
				response = Communicator.invoke(request, builder);
			} catch(Exception e) {
				return list;
			}

			if(response != null && response.isSuccessful()) {
				list = response.getResults();
			}

			return list;
		}

		@Override
		protected void onPostExecute(final ArrayList<CreditCard> results) {
			// A null list hides the spinner and calls downloadError; seat state is left unchanged,
			// so blocked stays true from stage 7.
			if(results == null) {
				dismissSpinner();
				downloadError(context);
			} else {
				setList(results);
				dismissSpinner();
			}
		}
	}

	/**
	 * Asks the payment service for a new order id. A null result means the call threw or was not
	 * successful.
	 */
	private class getOrdineTask extends AsyncTask<Void, Void, String> {

		private final Context context;
		private final String id_cinema;

		public getOrdineTask(Context context, final String id_cinema) {
			this.context = context;
			this.id_cinema = id_cinema;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(Void... params) {
			Request request = new Request("WSC_Payment_SSB.asmx", "getIdOrdine");
			request.setParameter("idcinema", id_cinema);
			request.setMethod("POST");
			request.setSchema("HTTPS");
			request.setHost(Constants.SERVER_HOSTPAY);

			SoapResponseBuilder builder = new SoapResponseBuilder();
			SoapResponse response = null;

			String s = null;

			try {
				response = Communicator.invoke(request, builder);
			} catch (Exception e) {
				e.printStackTrace();
				return s;
			}

			if(response != null && response.isSuccessful()) {
				// The response message is used as the order id and becomes token through setToken.
				s = response.getMessage();
			}

			return s;
		}

		@Override
		protected void onPostExecute(final String res) {
			if(res == null) {
				// Without an order id, the hold is released and downloadErrorNoBack is called,
				// which leaves the user on the form.
				runOnUiThread(new Runnable() {
					public void run() {
						processPayment(9);
						downloadErrorNoBack(context);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						setToken(res);
						processPayment(3);
					}
				});
			}
		}
	}

	/**
	 * Sends the card data and amount to the payment service. It yields the response only when the
	 * payment is approved; otherwise it yields null.
	 */
	private class executePaymentTask extends AsyncTask<Void, Void, PaymentResponse> {

		private final Context context; 
		private final String id_cinema;
		private final String id_ordine;
		private final float amount;
		private final String cc_pan;
		private final String cc_mese;
		private final String cc_anno;
		private final String cc_cvv;
		private final String cc_type;
		private final String cc_titolare;
		private final String cc_email;

		public executePaymentTask(Context context, final String id_cinema, final String id_ordine, final float amount,
				final String cc_pan, final String cc_mese, final String cc_anno, final String cc_cvv, final String cc_type,
				final String cc_titolare, final String cc_email) {
			this.context = context;
			this.id_cinema = id_cinema;
			this.id_ordine = id_ordine;
			this.amount = amount;
			this.cc_pan = cc_pan;
			this.cc_mese = cc_mese;
			this.cc_anno = cc_anno;
			this.cc_cvv = cc_cvv;
			this.cc_type = cc_type;
			this.cc_titolare = cc_titolare;
			this.cc_email = cc_email;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected PaymentResponse doInBackground(Void... params) {
			// Converts the amount to hundredths by multiplying by 100 and casting, which drops any
			// fraction; for example, 15.50 becomes 1550.
			int amm = (int) ((amount) * 100);

			Request request = new Request("WSC_Payment_SSB.asmx", "executePayment");
			request.setParameter("idcinema", id_cinema);
			request.setParameter("idOrdine", id_ordine);
			request.setParameter("amount", amm);
			request.setParameter("CC_PAN", cc_pan);
			request.setParameter("CC_MESE", cc_mese);
			request.setParameter("CC_ANNO", cc_anno);
			request.setParameter("CC_CVV2", cc_cvv);
			request.setParameter("CC_TYPE", cc_type);
			request.setParameter("CC_TITOLARE", cc_titolare);
			request.setParameter("CC_EMAIL", cc_email);
			request.setMethod("POST");
			request.setSchema("HTTPS");
			request.setHost(Constants.SERVER_HOSTPAY);

			PaymentResponseBuilder builder = new PaymentResponseBuilder();
			PaymentResponse response = null;

			try {
				response = Communicator.invoke(request, builder);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// Only an esito of "00" counts as approved. Any other code, or an unsuccessful
			// response, returns null just as an exception does.
			if(response != null && response.isSuccessful() && response.getEsito().equalsIgnoreCase("00")) {
				return response;
			}

			return null;
		}

		@Override
		protected void onPostExecute(final PaymentResponse res) {
			if(res == null) {
				// A declined or failed payment releases the seats (stage 9) and shows ccError. The
				// next OK press therefore holds them again and asks for a new order id.
				runOnUiThread(new Runnable() {
					public void run() {
						processPayment(9);
						ccError(context);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						// The card hash and transaction id are stored before stage 4, which reads
						// them through codCC and transCC.
						setCodCC(res.getPanMd5().trim(), res.getIdTrans().trim());
						processPayment(4);
					}
				});
			}
		}
	}

	/**
	 * Records the paid purchase with the ticketing SOAP service. It yields "OK" on success, the
	 * order id when the service reports failure, or "NO" when the call throws.
	 */
	private class acquistaPostiTask extends AsyncTask<Void, Void, String> {

		private final Context context; 
		private final String id_cinema;
		private final String evento;
		private final String session;
		private final String codSistema;
		private final String idTrans;
		private final String id_ordine;
		private final String sCodCC;
		private final String nominativo;
		private final String email;
		private final String elencoPosti;

		public acquistaPostiTask(Context context, final String id_cinema, final String evento, final String session,
				final String codSistema, final String idTrans, final String id_ordine,
				final String sCodCC, final String nominativo, final String email,
				final String elencoPosti) {

			this.context = context;
			this.id_cinema = id_cinema;
			this.evento = evento;
			this.session = session;
			this.codSistema = codSistema;
			this.idTrans = idTrans;
			this.id_ordine = id_ordine;
			this.sCodCC = sCodCC;
			this.nominativo = nominativo;
			this.email = email;
			this.elencoPosti = elencoPosti;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(Void... params) {
			// SOAP Action
			String soap_action = "http://ticketing.example/setAcquistoPostiIPH";
			// Namespace is defined in the <wsdl:definitions> tag of the WSDL 
			String soap_namespace = "http://ticketing.example/";
			// methodName is the web service
			String soap_method_name = "setAcquistoPostiIPH";
			// URL of the web service
			String soap_url = "https://mobile.ticketing.example/iphone/WSC_Iphone.asmx?op=setAcquistoPostiIPH";   

			// Create the SOAP request
			SoapObject request = new SoapObject(soap_namespace, soap_method_name);
			// Pass the parameter object to the method
			request.addProperty("idcinema", id_cinema);
			request.addProperty("iCodEvento", evento);
			request.addProperty("sSessionId", session);
			request.addProperty("iCodSistema", codSistema);
			request.addProperty("idTrans", idTrans);
			request.addProperty("idOrdine", id_ordine);
			request.addProperty("sCodCC", sCodCC);
			request.addProperty("sNominativo", nominativo);
			request.addProperty("sEmail", email);
			request.addProperty("elencoPosti", elencoPosti);
			// web_box and web_operator are always sent as "0".
			request.addProperty("web_box", "0");
			request.addProperty("web_operator", "0");

			String text = "idcinema=" + id_cinema + " " + "iCodEvento=" + evento + " " + "sSessionId=" + session + " iCodSistema=" +
					codSistema + " idTrans=" + idTrans + " idOrdine=" + id_ordine + " sNominativo=" + nominativo +
					" sEmail=" + email + " " + "elencoPosti=" + elencoPosti; 
			
			// Writes the purchase parameters to the log under the tag SOAPREQ before the call.
			Log.w("SOAPREQ", text);

			// Create Envelope of the request
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// With ksoap2's dotNet flag, parameters are serialized in the namespace form that
			// ASP.NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// The purchase call waits up to 60000 ms, or 60 seconds; the hold and release calls
			// use the transport's default timeout.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(soap_url, 60000);
			androidHttpTransport.debug = true;

			SoapObject result;

			try {
				androidHttpTransport.call(soap_action, envelope);
				result = (SoapObject) envelope.bodyIn;
			} catch (Exception exception) {
				Log.w("ERROR", "ACQUISTA EXCEPTION");
				exception.printStackTrace();
				return "NO";
			}

			// The body's first property holds the reply object, whose esito field carries the
			// outcome as text.
			SoapObject resultBody = (SoapObject) result.getProperty(0);
			String outcome = resultBody.getProperty("esito").toString();

			if(outcome.equalsIgnoreCase("true")) return "OK";

			// Returning the order id lets the error message give the user a reference for the
			// failed purchase.
			return id_ordine;
		}

		@Override
		protected void onPostExecute(final String ordine) {
			// Any value other than "OK", including "NO", is shown in the error message as the
			// order id. payed stays NO, so finish will report RESULT_CANCELED.
			if(ordine.equalsIgnoreCase("OK")) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissSpinner();
						processPayment(5);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissSpinner();
						customError(context, "Si è verificato un errore nel processare la sua rischiesta. Per assistenza scriva a assistenza@biglietteria.example fornendo l'id ordine: " + ordine);
					}
				});
			}
		}
	}

	/**
	 * Holds the seats when OK is pressed after an earlier hold was released; on success it moves
	 * on to the order id (stage 2). It uses a SOAP 1.1 envelope.
	 */
	private class bloccaPostiTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context; 
		private final String id_cinema;
		private final String seatlist;
		private final String session;
		private final String evento;

		public bloccaPostiTask(Context context, final String id_cinema, final String seatlist, 
				final String session, final String evento) {

			this.context = context;
			this.id_cinema = id_cinema;
			this.seatlist = seatlist;
			this.session = session;
			this.evento = evento;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected Boolean doInBackground(Void... params) {
			// SOAP Action
			String soap_action = "http://ticketing.example/setBloccoPostiIPH";
			// Namespace is defined in the <wsdl:definitions> tag of the WSDL 
			String soap_namespace = "http://ticketing.example/";
			// methodName is the web service
			String soap_method_name = "setBloccoPostiIPH";
			// URL of the web service
			String soap_url = "https://mobile.ticketing.example/iphone/WSC_Iphone.asmx?op=setBloccoPostiIPH";   

			// Create the SOAP request
			SoapObject request = new SoapObject(soap_namespace, soap_method_name);
			// Pass the parameter object to the method
			request.addProperty("idcinema", id_cinema);
			request.addProperty("listaPosti", seatlist);
			request.addProperty("iCodEvento", evento);
			request.addProperty("sSessionId", session);

			// Create Envelope of the request
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Needed to call the web service
			HttpTransportSE androidHttpTransport = new HttpTransportSE(soap_url);
			androidHttpTransport.debug = true;

			SoapPrimitive result = null;

			try {
				androidHttpTransport.call(soap_action, envelope);
				result = (SoapPrimitive) envelope.getResponse();
			} catch (Exception exception) {
				exception.printStackTrace();
				return Boolean.FALSE;
			}

			// The service answers "-1" when the seats cannot be held; any other value counts as a
			// hold.
			if(result.toString().equalsIgnoreCase("-1")) return Boolean.FALSE; 
			else return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(final Boolean valid) {
			// The dialog cannot be dismissed by back or an outside tap, so the user must press OK,
			// which runs stage 10 and closes the screen.
			if(!valid) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissSpinner();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("I posti selezionati non sono disponibili, si prega di selezionarne altri.")
						.setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								processPayment(10);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} else runOnUiThread(new Runnable() {
				public void run() {
					processPayment(2);
				}
			});
		}
	}

	/**
	 * Same hold call as bloccaPostiTask but with a SOAP 1.2 envelope. It runs once from onCreate,
	 * shows the spinner itself in onPreExecute and, on success, goes to stage 7 to load card
	 * types.
	 */
	private class preBloccaPostiTask extends AsyncTask<Void, Void, Boolean> {

		private final Context context; 
		private final String id_cinema;
		private final String seatlist;
		private final String session;
		private final String evento;

		public preBloccaPostiTask(Context context, final String id_cinema, final String seatlist, 
				final String session, final String evento) {

			this.context = context;
			this.id_cinema = id_cinema;
			this.seatlist = seatlist;
			this.session = session;
			this.evento = evento;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// SOAP Action
			String soap_action = "http://ticketing.example/setBloccoPostiIPH";
			// Namespace is defined in the <wsdl:definitions> tag of the WSDL 
			String soap_namespace = "http://ticketing.example/";
			// methodName is the web service
			String soap_method_name = "setBloccoPostiIPH";
			// URL of the web service
			String soap_url = "https://mobile.ticketing.example/iphone/WSC_Iphone.asmx?op=setBloccoPostiIPH";   

			// Create the SOAP request
			SoapObject request = new SoapObject(soap_namespace, soap_method_name);
			// Pass the parameter object to the method
			request.addProperty("idcinema", id_cinema);
			request.addProperty("listaPosti", seatlist);
			request.addProperty("iCodEvento", evento);
			request.addProperty("sSessionId", session);

			// Create Envelope of the request
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Needed to call the web service
			HttpTransportSE androidHttpTransport = new HttpTransportSE(soap_url);
			androidHttpTransport.debug = true;

			SoapPrimitive result = null;

			try {
				androidHttpTransport.call(soap_action, envelope);
				result = (SoapPrimitive) envelope.getResponse();
			} catch (Exception exception) {
				exception.printStackTrace();
				return Boolean.FALSE;
			}

			// As in bloccaPostiTask, "-1" means the seats are not available.
			if(result.toString().equalsIgnoreCase("-1")) return Boolean.FALSE; 
			else return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(final Boolean valid) {
			// If the first hold fails, the screen closes through stage 10 before any card data is
			// asked for.
			if(!valid) {
				runOnUiThread(new Runnable() {
					public void run() {
						dismissSpinner();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("I posti selezionati non sono disponibili, si prega di selezionarne altri.")
						.setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								processPayment(10);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			} else runOnUiThread(new Runnable() {
				public void run() {
					processPayment(7);
				}
			});
		}
	}

	/**
	 * Releases the session's held seats. It returns "FAIL" when the call throws, "NO" when the
	 * service answers "-1", and "OK" otherwise.
	 */
	private class sbloccaPostiTask extends AsyncTask<Void, Void, String> {

		private final Context context; 
		private final String id_cinema;
		private final String seatlist;
		private final String session;
		private final String evento;

		public sbloccaPostiTask(Context context, final String id_cinema, final String seatlist, 
				final String session, final String evento) {

			this.context = context;
			this.id_cinema = id_cinema;
			this.seatlist = seatlist;
			this.session = session;
			this.evento = evento;
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(Void... params) {
			// SOAP Action
			String soap_action = "http://ticketing.example/setSbloccoPostiIPH";
			// Namespace is defined in the <wsdl:definitions> tag of the WSDL 
			String soap_namespace = "http://ticketing.example/";
			// methodName is the web service
			String soap_method_name = "setSbloccoPostiIPH";
			// URL of the web service
			String soap_url = "https://mobile.ticketing.example/iphone/WSC_Iphone.asmx?op=setSbloccoPostiIPH";   

			// Create the SOAP request
			SoapObject request = new SoapObject(soap_namespace, soap_method_name);
			// Pass the parameter object to the method
			request.addProperty("idcinema", id_cinema);
			request.addProperty("listaPosti", seatlist);
			request.addProperty("iCodEvento", evento);
			request.addProperty("sSessionId", session);

			// Create Envelope of the request
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Needed to call the web service
			HttpTransportSE androidHttpTransport = new HttpTransportSE(soap_url);
			androidHttpTransport.debug = true;

			SoapPrimitive result = null;

			try {
				androidHttpTransport.call(soap_action, envelope);
				result = (SoapPrimitive) envelope.getResponse();
			} catch (Exception exception) {
				exception.printStackTrace();
				return "FAIL";
			}

			// A "-1" answer is reported as NO, and the callback treats it like OK: the counter
			// resets and no retry follows.
			if(result.toString().equalsIgnoreCase("-1")) return "NO"; 
			else return "OK";
		}

		@Override
		protected void onPostExecute(final String valid) {
			// A transport failure starts stage 9 again, up to three failures in a row. After the
			// third, or on either server answer, the spinner is only hidden.
			releaseFailures = valid.equalsIgnoreCase("FAIL") ? releaseFailures + 1 : 0;
			// For example, three throws in a row give counts 1, 2 and 3. The first two start stage
			// 9 again, and the third hides the spinner, so at most three calls are made.
			if(valid.equalsIgnoreCase("FAIL") && releaseFailures < 3) runOnUiThread(new Runnable() {
				public void run() {
					processPayment(9);
				}
			});
			else runOnUiThread(new Runnable() {
				public void run() {
					dismissSpinner();
				}
			});
		}
	}
}
