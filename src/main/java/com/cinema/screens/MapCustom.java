/*
 * Interactive seat map. onDraw places every seat of every sector of the Mappa on a grid by row and
 * column. It picks each seat's drawable from its status, its selection and its sector's legend
 * position, and rebuilds seatList with hit rectangles. GestureCallback pans and zooms, with
 * checkPos clamping the position. A tap releases within 10 px of its press point. On a free seat,
 * it either removes the seat from selected or passes it to choosePrice, which prices it and adds
 * it. setMappa, setMappaView and setMappaActivity must be called before drawing or tapping.
 */
package com.cinema.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.Mappa;
import com.cinema.model.Posto;
import com.cinema.model.Prezzo;
import com.cinema.model.SeatMap;
import com.cinema.model.Settore;
import com.cinema.util.VersionedGestureDetector;

import it.gardalio.cineworld.MappaActivity;

import java.util.ArrayList;

public class MapCustom extends View {

	private MappaView mappaView;
	private MappaActivity mappaActivity;
	/**
	 * Pan offset in screen pixels, applied before the scale in onDraw.
	 */
	private float mPosX = 0.0f;
	private float mPosY = 0.0f;
	/**
	 * Press point recorded on ACTION_DOWN; zero on both axes means no press is recorded, and
	 * ACTION_UP resets it.
	 */
	private float touchX = 0.0f;
	private float touchY = 0.0f;
	/**
	 * Values from before the current gesture step, compared by checkPos to tell the direction of
	 * movement.
	 */
	private float oldmPosX;
	private float oldmPosY;
	private float oldScaleFactor;
	/**
	 * Seat cell size in pixels, starting at 50 and rescaled by the fit zoom in onDraw.
	 */
	private int seatWidth = 50;
	private int seatHeight = 50;
	private int padX = 1;
	private int padY = 1;
	private int fullWidth;
	private int fullHeight;
	/**
	 * Upper bound for mScaleFactor in onScale; onDraw resets it to five times the fit zoom.
	 */
	private float maxScale = 3.0f;
	private Drawable mIcon;
	private Mappa mappa = null;
	private float mScaleFactor = 1.0f;
	private Boolean isSelecting = false;
	/**
	 * seatList is rebuilt on every draw for hit testing; selected holds the user's booked seats,
	 * survives redraws and is cleared only by setMappa or by deselection.
	 */
	private ArrayList<SeatMap> seatList = new ArrayList<SeatMap>();
	private ArrayList<SeatMap> selected = new ArrayList<SeatMap>();
	private VersionedGestureDetector mDetector;
	Handler uiHandler;


	//////////////////////////////////////////////////////////////////////////
	public MapCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDetector = VersionedGestureDetector.newInstance(context, new GestureCallback());
		uiHandler = new Handler();
	}

	public MapCustom(Context context) {
		this(context, null);
	}

	public MapCustom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	///////////////////////////////////////////////////////////////////////////
	public boolean onTouchEvent (MotionEvent ev) {
		// Every event goes to the detector, and returning true keeps the rest of the gesture
		// coming to this view.
		mDetector.onTouchEvent(ev);
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onDraw (Canvas canvas) {

		super.onDraw(canvas);

		canvas.save ();
		// Translate comes before scale, so seat coordinates are scaled around the origin and then
		// shifted by the pan.
		canvas.translate (mPosX, mPosY);
		canvas.scale (mScaleFactor, mScaleFactor);
		float zoom = 0;
		if (mappa != null) {
			ArrayList<Settore> settori = mappa.getSettori();
			int maxCol = mappa.getMax_colonna();
			int maxFil = mappa.getMax_fila();

			// For example, 20 columns of 50 + 1 px give a full width of 1020 px.
			fullWidth = (seatWidth + padX) * maxCol;
			fullHeight = (seatHeight + padY) * maxFil;
			int sidx = 1;

			// The smaller ratio wins, so the whole grid fits; a 1020 px grid in a 510 px-wide view
			// gives 0.5 unless the height ratio is lower.
			float zoomWidth = (float) getWidth() / fullWidth;
			float zoomHeight = (float) getHeight() / fullHeight;

			if (zoomWidth > zoomHeight) {
				zoom = zoomHeight;
			}
			else {
				zoom = zoomWidth;
			}

			seatWidth = (int) (seatWidth * zoom);
			seatHeight = (int) (seatHeight * zoom);

			maxScale = 5.0f * zoom;



			//////////////////////////////////////////////////////////////////
			ArrayList<String> setImgMap = new ArrayList<String>();
			ArrayList<String> settoriList = new ArrayList<String>();
			
			// sidx starts at 1 and rises once for each distinct sector named NORMALE or VIP, so it
			// ends at 1, 2 or 3.
			for (Settore setto : settori) {
				if (!settoriList.contains(setto.getNome())) {
					settoriList.add(setto.getNome());
				    if (setto.getNome().equals("NORMALE"))
				      	sidx++;
				    if (setto.getNome().equals("VIP"))
				      	sidx++;
				}
			}
				
			// Legend order puts NORMALE and VIP first when present, then other names in first-seen
			// order; sectors VIP and A give [VIP, A].
			if (sidx > 2) {
				setImgMap.add("NORMALE");
				setImgMap.add("VIP");
			}
			else  {
				if (sidx == 2)
					setImgMap.add(settoriList.contains("NORMALE") ? "NORMALE" : "VIP");
			}
			    
			for (int i = 0; i < settoriList.size(); i++) {
				if (sidx > 1 && (!settoriList.get(i).equals("NORMALE") && !settoriList.get(i).equals("VIP"))) {
					setImgMap.add(settoriList.get(i));
				}
				if (sidx <= 1)
					 setImgMap.add(settoriList.get(i));
			}
		    
			mappaView.setLegMap(setImgMap);
			
			 //////////////////////////////////////////////////////////////////
			seatList.clear();
			// Disegna i posti su canvas
			for (Settore curSettore : settori) {
				ArrayList<Posto> pp = curSettore.getPosti();
				for (Posto curPosto : pp) {

					int colonna = curPosto.getColonna();
					int riga = curPosto.getFila();
					int x = (colonna - 1) * (seatWidth + padX);
					int y = (riga - 1) * (seatHeight + padY);
					// The drawable suffix is the 1-based legend position; with legend [NORMALE,
					// VIP, A], a free seat in A uses "seat_free_3".
					int idxImg = setImgMap.indexOf(curSettore.getNome());
					idxImg ++;
					String curPath;
					// Status 0 means free and anything else is drawn as occupied; a seat found in
					// selected overrides both with the booking image.
					if (curPosto.getStatus() == 0)
						curPath = "seat_free_" + idxImg;
					else
						curPath = "seat_occupied_" + idxImg;
				
					for (SeatMap seat : selected) {
						if (seat.getPosto().equals(curPosto)) {
							curPath = "seat_booking_" + idxImg;
							break;
						}
					}


					// Resources are looked up by name while drawing, so each seat_* name built
					// above must exist as a drawable.
					int drawableSeat = getResources().getIdentifier(curPath, "drawable", getContext().getPackageName());
					mIcon =	getResources().getDrawable(drawableSeat);
					mIcon.setBounds(x, y, x + seatWidth, y + seatHeight);
					mIcon.draw(canvas);

					SeatMap curSeat = new SeatMap();
					curSeat.setPosto(curPosto);
					curSeat.setSettore(curSettore);
					curSeat.setStatus("" + curPosto.getStatus());
					// The hit rect is the seat scaled but not panned; the tap handler subtracts
					// mPosX and mPosY from the touch point to match it.
					curSeat.setRect(new Rect((int) (x * mScaleFactor), (int) (y * mScaleFactor), (int) ((x + seatWidth) * mScaleFactor), (int) ((y + seatHeight) * mScaleFactor)));
					seatList.add(curSeat);
				}
			}
		}

		canvas.restore ();

		// Before any pan or zoom, a grid narrower than the view is centred and redrawn; with
		// getRight 1080 and a drawn width of 1000, mPosX becomes 40.
		if (mPosX == 0.0f && mScaleFactor == 1.0f) {
			if (fullWidth * zoom > 0.0f && fullWidth * zoom < getRight()) {
				mPosX = (getRight() - fullWidth * zoom) / 2.0f;
				invalidate();
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////
	public void choosePrice(final SeatMap seat) {

		// The tipo read from the application decides whether the seat is priced at once or through
		// a dialog.
		Settore setto = seat.getSettore();
		final ArrayList <Prezzo> prezzi = setto.getPrezzi();
		String tipo = ((CinemaApplication)mappaActivity.getApplication()).getTipo();


		// With no prices, the seat is left unselected unless tipo is cinecard; that path stores
		// getPrezzoAtIndex(0), which is null here.
		if (prezzi == null || prezzi.size() == 0) {
			if (!tipo.equals(Constants.TIPO_CINECARD)) {
				return;
			}
		}


		if (tipo.equals(Constants.TIPO_CINECARD)) {
			Prezzo price = setto.getPrezzoAtIndex(0);
			seat.setPrezzo(price);
			selected.add(seat);
			mappaView.updateBookedSeat(selected);
			invalidate();
		}
		else if ((prezzi.size() == 1 && tipo.equals(Constants.TIPO_ALTRO)) || (tipo.equals(Constants.TIPO_PRENOTAZIONE))) {
			
			// A single price under TIPO_ALTRO, or any price list under TIPO_PRENOTAZIONE, takes
			// the first price without asking.
			Prezzo price = setto.getPrezzoAtIndex(0);
			seat.setPrezzo(price);
			selected.add(seat);
			mappaView.updateBookedSeat(selected);
			invalidate();
		} else {

			ArrayList <String> arrList = new ArrayList<String>();
			final ArrayList <Prezzo> arrPrezzi = new ArrayList<Prezzo>();
			// Prices with a null getBiglietto are skipped in both lists together, so the dialog
			// labels and arrPrezzi stay index-aligned.
			for (int i = 0; i < prezzi.size(); i++) {
				Prezzo prez = prezzi.get(i);
				
				if (prez.getBiglietto()!=null) {
					arrList.add(prez.getBiglietto());
					arrPrezzi.add(prez);
				}
			}

			// The tapped row index is used on arrPrezzi, which holds the prices of the listed items
			// in the same order.
			String[] items = new String[arrList.size()];
			for (int i = 0; i < arrList.size(); i++) {
				
				if (arrList.get(i) != null)
					items[i] = arrList.get(i);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mappaActivity);
			builder.setTitle("Scegli la tariffa.");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Prezzo price = arrPrezzi.get(item);
					seat.setPrezzo(price);
					selected.add(seat);
					mappaView.updateBookedSeat(selected);
					invalidate();
				}
			});

			// Cancelling leaves the seat out of selected.
			builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			AlertDialog alert = builder.create();
			// show() does not wait; the seat joins selected only in the click callback, after
			// choosePrice has returned.
			alert.show();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	public void checkPos() {

		// The map extent adds one seat width and two seat heights of margin, all times the current
		// scale.
		float mapWidth = (fullWidth + seatWidth) * mScaleFactor;
		float mapHeight = (fullHeight + (seatHeight * 2)) * mScaleFactor;

		// Each branch clamps only the edge the map is moving toward, judged against the old
		// position or scale. A map smaller than the view stays inside it, and a larger one keeps
		// the view covered.
		if ((mPosX > oldmPosX || mScaleFactor > oldScaleFactor)
				&& mapWidth < getRight() && mPosX + mapWidth > getRight()) {
			mPosX = getRight() - mapWidth;
		}
		else if (((mPosX < oldmPosX || mScaleFactor < oldScaleFactor))
				&& mapWidth < getRight() && mPosX <= 0) {
			mPosX = 0;
		}
		else if ((mPosX < oldmPosX || mScaleFactor < oldScaleFactor)
				&& mapWidth > getRight() && mPosX <= 0 - mapWidth + getRight()) {
			mPosX = 0 - mapWidth + getRight();
		}
		else if ((mPosX > oldmPosX || mScaleFactor > oldScaleFactor)
				&& mapWidth > getRight() && mPosX >= 0) {
			mPosX = 0;
		}

		if ((mPosY > oldmPosY || mScaleFactor > oldScaleFactor)
				&& mapHeight < getBottom() && mPosY + mapHeight > getBottom()) {
			mPosY = getBottom() - mapHeight;
		}
		else if (((mPosY < oldmPosY || mScaleFactor < oldScaleFactor))
				&& mapHeight < getBottom() && mPosY < 0) {
			mPosY = 0;
		}
		else if ((mPosY < oldmPosY || mScaleFactor < oldScaleFactor)
				&& mapHeight > getBottom() && mPosY <= getBottom() - mapHeight) {
			mPosY = getBottom() - mapHeight;
		}
		else if ((mPosY > oldmPosY || mScaleFactor > oldScaleFactor)
				&& mapHeight > getBottom() && mPosY >= 0) {
			mPosY = 0;
		}

		// These override the branches above: a map shorter than the view is pinned to the top, and
		// one no wider is centred; mapWidth 800 with getRight 1080 gives mPosX 140.
		if (mapHeight < getBottom()) {
			mPosY = 0;
		}

		if(mapWidth <= getRight())
		{
			mPosX = (getRight() - mapWidth)/2;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	public void setMappa(Mappa value) {
		// Clearing both lists keeps seats from the previous map from staying booked; the next draw
		// rebuilds seatList.
		mappa = value;
		selected.clear();
		seatList.clear();
		invalidate();
	}

	////////////////////////////////////////////////////////////////////////////
	public void setMappaActivity(MappaActivity mappaActivity) {
		this.mappaActivity = mappaActivity;
	}

	////////////////////////////////////////////////////////////////////////////
	public void setMappaView(MappaView mappaView) {
		this.mappaView = mappaView;
	}

	///////////////////////////////////////////////////////////////////////////
	private class GestureCallback implements VersionedGestureDetector.OnGestureListener {

		@Override
		public void onDrag(float dx, float dy) {
			// Saved before applying the delta, so checkPos can tell which way the map moved.
			oldmPosX = mPosX;
			oldmPosY = mPosY;

			mPosX += dx;
			mPosY += dy;

			checkPos();
			invalidate ();
		}

		@Override
		public void onScale(float scaleFactor) {
			oldScaleFactor = mScaleFactor;
			mScaleFactor *= scaleFactor;
			// Keeps zoom between 1 and maxScale; 2.8 * 1.2 = 3.36 becomes 3 when maxScale is 3.
			mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, maxScale));

			checkPos();
			invalidate ();
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {

			if (ev.getAction() == MotionEvent.ACTION_UP) {

				// It counts as a tap only if the release is within 10 px of the recorded press on
				// both axes; isSelecting blocks re-entry while a tap is handled.
				if ((touchX >= ev.getX() - 10 && touchX <= ev.getX() + 10)
						&& (touchY >= ev.getY() - 10 && touchY <= ev.getY() + 10)
						&& isSelecting == false) {
						isSelecting = true;

					for (final SeatMap curSeat : seatList) {
						// Removes the pan from the touch point to match the seat rects, which
						// already include the scale.
						float fPosX = (touchX - mPosX);
						float fPosY = (touchY - mPosY);
						int  posX = (int)fPosX;
						int  posY = (int)fPosY;

						// Only seats whose status string is "0" respond; occupied seats ignore
						// taps.
						if (curSeat.getRect().contains(posX, posY)
								&& curSeat.getStatus().equals("0")) {
							// Se il posto è selezionato lo deseleziona
							Boolean bSelected = false;
							for (SeatMap seat : selected) {
								if (seat.getPosto().equals(curSeat.getPosto())) {
									// Breaking right after remove ends the loop before the
									// iterator can throw ConcurrentModificationException.
									selected.remove(seat);
									bSelected = true;
									break;
								}
							}
							// choosePrice notifies mappaView itself when it adds the seat; a
							// deselection is reported in the else branch.
							if (bSelected == false) {
								choosePrice(curSeat);
								break;
							}   else {
							    mappaView.updateBookedSeat(selected);
							    invalidate();
							}
							break;
						}
					}
					isSelecting = false;
				}
				// Reset so the next ACTION_DOWN records a fresh press point.
				touchX = 0;
				touchY = 0;
			} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Only the first press is recorded while the point is zero; a press exactly at (0,
				// 0) reads as no recorded press.
				if (touchX == 0 && touchY == 0) {
					touchX = ev.getX();
					touchY = ev.getY();
				}
			}
			return true;
		}
	}
}
