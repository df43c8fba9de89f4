/*
 * Shows one floor of a seat layout as a grid of cabin tiles, lets the user reserve or release
 * cabins against a server, then returns the selection. onCreate takes the layout from
 * SeatLayoutFragment's static fields, or from a SeatLayoutData parcelable. onCreateView picks the
 * grid size and seat list for the floor, sizes a GridView and attaches SeatLayoutAdapter, which
 * builds each tile through getSeatTextView. A tap posts a reserve or release request, and on
 * success the tile, the static selectedSeats list and the seat and fare texts in the container
 * view are updated. Done hands the selection back to the seat layout screen, and back releases
 * every selected cabin one request at a time before leaving.
 */
package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.seat.SeatNumber;
import com.rennevio.launch.consumer.api.data.item.seatlayout.SeatLayout;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener.SEAT_LAYOUT_FRAGMENT_ID;

/**
 * Uses rootView, parcelable, previousFragmentIds, progressBarDialog, progressBarMessageTextView,
 * makeAToast and onFragmentChangeCallListener from BaseFragment; they are not declared in this
 * class.
 */
public class FullSeatLayoutFragment extends BaseFragment{

	private static final String TAG = "FullSeatLayoutFragment";

	/**
	 * Static, so it is shared by every instance and outlives this fragment. onCreate creates it
	 * only when it is null, so a selection made earlier carries over to a new instance. Every read
	 * casts the items to SeatNumberData.
	 */
	public static List<Parcelable> selectedSeats;
	private LinearLayout linearLayout_gridtableLayout;

	/**
	 * Set when a tile tap is accepted and cleared in every reserve and release callback and in
	 * each limit branch, so only one request runs at a time. Taps made while it is set are
	 * ignored.
	 */
	private boolean buttonOff = false;

	private TextView addSeatTextView;
	private TextView oldBaseFareTextView;
	private TextView newBaseFareTextView;
	private Button doneButton;


	/**
	 * totalColumn and totalRow come from the grid chosen for the floor in onCreateView.
	 * totalColumnRow is their product and is set in the adapter constructor.
	 */
	int totalColumn, totalRow, totalColumnRow;
	/**
	 * Read from the "floorNumber" argument, which newInstance does not put. onCreateView calls
	 * contains on it, so it must be set before the view is built.
	 */
	String floorNumber;
	Gson gson = new GsonBuilder().create();
	FullSeatLayoutContainerFragment containerFragment;
	/**
	 * Parsed in onCreate and read by reserveSeat and releaseSeat for the trip route id and the
	 * trip id.
	 */
	SeatLayout seatLayout;

	private SeatLayoutData seatLayoutData;

	AppController appController = AppController.getInstance();
	AppManager appManager;

	private static class ViewHolder {
		private TextView textView;
	}

	/**
	 * Cells of the chosen floor. GridView fills row by row, so position p sits at row p /
	 * totalColumn and column p % totalColumn.
	 */
	List<SeatNumber> floor;
	/**
	 * Holds one seat list per floor; only indexes 0 and 1 are read.
	 */
	List<ArrayList<SeatNumber>> layoutList;
	/**
	 * Both sizes are in dp and are multiplied by the display density before use.
	 */
	private final int GRID_VIEW_COLUMN_SIZE = 50;
	private final int GRID_VIEW_HORIZONTAL_SPACING = 30;

	/**
	 * Packs the id list and the parcelable into the arguments under "previousFragmentId" and
	 * "parcelableFragmentItem". The log line calls toString on previousFragmentIds, so a null list
	 * throws here.
	 */
	public static FullSeatLayoutFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
		Log.d(TAG, "newInstance(@FragmentId int previousFragmentId, Parcelable parcelable)");
		Log.i(TAG, "previousFragmentIds - "+previousFragmentIds.toString());
		if(parcelable != null) {
			Log.i(TAG, "parcelable - "+parcelable.toString());
		}
		FullSeatLayoutFragment seatLayoutFragment = new FullSeatLayoutFragment();
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
		bundle.putParcelable("parcelableFragmentItem", parcelable);
		seatLayoutFragment.setArguments(bundle);
		return seatLayoutFragment;
	}

	/**
	 * Order matters here. The layout is first taken from SeatLayoutFragment.seatLayoutDataTemp,
	 * which must be set before this fragment is created, and a SeatLayoutData parcelable then
	 * replaces it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			floorNumber = getArguments().getString("floorNumber");
		}

		seatLayoutData = SeatLayoutFragment.seatLayoutDataTemp;
		seatLayout = gson.fromJson(seatLayoutData.getSeatLayoutAsJson(), SeatLayout.class);

		// Taken from SeatLayoutFragment's static field. onClick later drops the last entry before
		// navigating.
		previousFragmentIds = SeatLayoutFragment.previousFragmentIdsTemp;

		if(parcelable != null) {
			if(parcelable instanceof SeatLayoutData) {
				seatLayoutData = (SeatLayoutData) parcelable;
				seatLayout = gson.fromJson(seatLayoutData.getSeatLayoutAsJson(), SeatLayout.class);
			}
		}
		appManager = new AppManager(getActivity());
		// Only created when absent, so an existing selection is kept rather than cleared.
		if(selectedSeats == null) {
			selectedSeats = new ArrayList<Parcelable>();
		}

		// Reset on every create. While it is false, releaseSeat's error branch shows the server's
		// first message.
		Constant.isSoudia = false;
	}


	/**
	 * The grid is built only on the first call, while rootView is null. Later calls reuse the
	 * cached view, and the result comes from super.onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView==null)
		{
			rootView = inflater.inflate(R.layout.fragment_full_seat_layout, container,false);
			// This local copy is parsed again from the same JSON and shadows the field for the
			// rest of the block.
			SeatLayout seatLayout = gson.fromJson(seatLayoutData.getSeatLayoutAsJson(), SeatLayout.class);

			layoutList = seatLayout.getSeatLayoutData().getSeat().getSeatNumbers();
			// Any floorNumber containing the character 0 picks grid and seat list 0, and every
			// other value picks index 1. For example, "0" and "10" both give index 0, while "1"
			// gives index 1.
			if(floorNumber.contains("0")) {

				totalColumn = seatLayout.getSeatLayoutData().getSeat().getGrid().get(0).getColumn();
				totalRow = seatLayout.getSeatLayoutData().getSeat().getGrid().get(0).getRow();
				floor =	layoutList.get(0);
			}		else {
				totalColumn = seatLayout.getSeatLayoutData().getSeat().getGrid().get(1).getColumn();
				totalRow = seatLayout.getSeatLayoutData().getSeat().getGrid().get(1).getRow();
				floor =	layoutList.get(1);
			}


			linearLayout_gridtableLayout = rootView.findViewById(R.id.linearLayout_gridtableLayout);

			final float scale = getResources().getDisplayMetrics().density;

			// Width is the columns, plus the gaps between them, plus 10 dp more per column, scaled
			// to pixels. Example: with 4 columns at density 2 this gives (200 + 90 + 40) * 2 = 660
			// px.
			int gridWidth = (int) ((totalColumn * GRID_VIEW_COLUMN_SIZE
					+ (totalColumn - 1) * GRID_VIEW_HORIZONTAL_SPACING
					+ totalColumn * 10) * scale);

			Log.e(TAG, "BeforeWidth: "+linearLayout_gridtableLayout.getLayoutParams().width);
			// The wrapper and the GridView get the same width, so the fixed-width grid can be
			// wider than the screen inside its parent.
			linearLayout_gridtableLayout.getLayoutParams().width = gridWidth;
			Log.e(TAG, "After changing Width: "+gridWidth);

			GridView gridView = rootView.findViewById(R.id.grid_view);
			gridView.getLayoutParams().width = gridWidth;
			// Setting the column count to totalColumn makes the adapter's totalColumn * totalRow
			// cells fill exactly totalRow rows.
			gridView.setNumColumns(totalColumn);
			gridView.setColumnWidth((int) (GRID_VIEW_COLUMN_SIZE * scale));
			gridView.setHorizontalSpacing((int) (GRID_VIEW_HORIZONTAL_SPACING * scale));
			// The adapter constructor reads totalColumn, totalRow and floor, so it must run after
			// they are set above.
			gridView.setAdapter(new SeatLayoutAdapter(getActivity()));
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}



	@Override
	void initializeTextViewComponents() {
	}

	@Override
	void initializeEditTextComponents() {
	}

	/**
	 * Done is looked up in the container fragment's static view, which must already be inflated.
	 * Done starts disabled; a selection carried over from earlier restores the seat and fare texts
	 * and enables it.
	 */
	@Override
	void initializeButtonComponents() {
		doneButton = FullSeatLayoutContainerFragment.viewFullSeatLayoutContainer.findViewById(R.id.done_button);
		doneButton.setEnabled(false);

		if(selectedSeats.size() > 0) {
			updateSelectedSeatsTextView();
			updateBaseFareTextView();
			doneButton.setEnabled(true);
		}
	}

	@Override
	void initializeOtherViewComponents() {
		createProgressDialogView();
	}

	@Override
	void initializeOnclickListener() {
		// Only Done uses this listener. Tiles get their own listener in SeatLayoutAdapter.getView.
		doneButton.setOnClickListener(this);
	}

	@Override
	void removeOnclickListener() {
		doneButton.setOnClickListener(null);
	}
	
	/**
	 * Builds a fresh tile for each call and tags it with its data so the click handler can read it
	 * back. An availability byte of 1 means available; any other value shows the booked image and
	 * disables the tile. Cabin type "1" uses the _ac images, "2" the plain ones, and any other
	 * type the plain single ones. Cabin seats "2" or "3" give double and anything else gives
	 * single. Example: type "1", seats "3", available and not selected gives
	 * cabin_normal_double_ac.
	 */
	@SuppressWarnings("deprecation")
	private TextView getSeatTextView(SeatNumberData data) {
		boolean isAvailable = false;
		byte seatAvailability = data.getSeatAvailability();
		if(seatAvailability == 1) {
			isAvailable = true;
		}
		TextView seatTextView = new TextView(getContext());
		int pad = getResources().getDimensionPixelSize(R.dimen.seat_padding);
		seatTextView.setPadding(pad, pad, pad, pad);
		seatTextView.setTag(data);
		// A seat with an empty seat number becomes a blank, disabled cell with no listener and
		// skips all the checks below.
		if(data.getSeatNumber().equals("")) {
			seatTextView.setOnClickListener(null);
			seatTextView.setEnabled(false);
			seatTextView.setBackgroundResource(R.drawable.cabin_blank);
			return seatTextView;
		}
		if(data.getCabinType().compareTo("1") == 0) {
			if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
				if(isAvailable) {
					seatTextView.setBackgroundResource(R.drawable.cabin_normal_single_ac);
				}else{
					seatTextView.setBackgroundResource(R.drawable.cabin_booked_single_ac);
				}
			} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
				if(isAvailable) {
					seatTextView.setBackgroundResource(R.drawable.cabin_normal_double_ac);
				}else{
					seatTextView.setBackgroundResource(R.drawable.cabin_booked_double_ac);
				}
			}  else {
				if(isAvailable) {
					seatTextView.setBackgroundResource(R.drawable.cabin_normal_single_ac);
				}else{
					seatTextView.setBackgroundResource(R.drawable.cabin_booked_single_ac);
				}
			}
		}
		else{
			if(data.getCabinType().compareTo("2") == 0) {
				if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
					if(isAvailable) {
						seatTextView.setBackgroundResource(R.drawable.cabin_normal_single);
					}else{
						seatTextView.setBackgroundResource(R.drawable.cabin_booked_single);
					}
				} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
					if(isAvailable) {
						seatTextView.setBackgroundResource(R.drawable.cabin_normal_double);
					}else{
						seatTextView.setBackgroundResource(R.drawable.cabin_booked_double);
					}
				}  else {
					if(isAvailable) {
						seatTextView.setBackgroundResource(R.drawable.cabin_normal_single);
					}else{
						seatTextView.setBackgroundResource(R.drawable.cabin_booked_single);
					}
				}
			}else{
				if(isAvailable) {
					seatTextView.setBackgroundResource(R.drawable.cabin_normal_single);
				}else{
					seatTextView.setBackgroundResource(R.drawable.cabin_booked_single);
				}
			}
		}
		
		// A seat already in selectedSeats is redrawn with the reserve image, so the selection
		// stays visible whenever the grid rebuilds its tiles.
		if(isBooked(data)) {
			Log.d(TAG, " Checking seat status whether booked or not");
			if(data.getCabinType().compareTo("1") == 0) {
				if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_single_ac);
				} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_double_ac);
				}  else {
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_single_ac);
				}
			} else if(data.getCabinType().compareTo("2") == 0) {
				if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_single);
				} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_double);
				}  else {
					seatTextView.setBackgroundResource(R.drawable.cabin_reserve_single);
				}
			}else{
				seatTextView.setBackgroundResource(R.drawable.cabin_reserve_single);
			}
		}
		// The adapter replaces this listener right after the tile is built.
		seatTextView.setOnClickListener(this);
		seatTextView.setEnabled(isAvailable);
		return seatTextView;
	}

	/**
	 * With no selection, Done only shows a toast. Otherwise the selection is stored in
	 * seatLayoutData, the last id is removed from previousFragmentIds, and the listener is asked
	 * to show SEAT_LAYOUT_FRAGMENT_ID. An empty id list makes remove(-1) throw.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.done_button:
				if(selectedSeats.size()==0){
					Toast.makeText(getContext(), "You must select at least 1 cabin.", Toast.LENGTH_SHORT).show();
					return;
				}
				seatLayoutData.setSelectedSeat(selectedSeats);
				previousFragmentIds.remove(previousFragmentIds.size()-1);
				onFragmentChangeCallListener.fragmentChange(SEAT_LAYOUT_FRAGMENT_ID, seatLayoutData, previousFragmentIds);
				break;
		}

	}

	/**
	 * Recomputes both fare texts from the whole current selection, so it must run after every add
	 * or remove. Example: fares 120 and 80 with a discount of 20 give a fare of "200.00" and a new
	 * price of 180.0. The old price shows "200.00".
	 */
	public void updateBaseFareTextView(){
		newBaseFareTextView = FullSeatLayoutContainerFragment.viewFullSeatLayoutContainer.findViewById(R.id.new_base_fare_text_view);
		oldBaseFareTextView = FullSeatLayoutContainerFragment.viewFullSeatLayoutContainer.findViewById(R.id.old_base_fare_text_view);

		Log.i(TAG, "Updated Base Fare TextView Working");

		String fare = "0.00";
		String farePrevious = "0.00";
		for(int i = 0; i < selectedSeats.size(); i++) {
			SeatNumberData object = (SeatNumberData) selectedSeats.get(i);
			float baseFare = object.getSeatFare();
			// Each step goes through a two-decimal string, in Locale.ENGLISH so that it parses back
			// whatever the device's locale. Example: 150.5 plus 200.25 gives "350.75". fare and
			// farePrevious are added up the same way.
			fare = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(fare) + baseFare); //calculation of total base fare
			farePrevious = String.format(Locale.ENGLISH, "%.02f", Float.parseFloat(farePrevious) + baseFare);
		}
		float discountFare = getDiscountAmount();
		// The discounted price is joined as a raw float, so it shows Float.toString form such as
		// 180.0 rather than two decimals.
		String discountPrice = "\u09F3 "+(Float.parseFloat(fare)-discountFare);
		newBaseFareTextView.setText(discountPrice);

		// The struck-out old price is written only when there is a discount. Otherwise the text
		// view is emptied.
		if(discountFare > 0){
			String previousPrice = "\u09F3 "+ farePrevious;
			oldBaseFareTextView.setText(previousPrice);
		} else {
			oldBaseFareTextView.setText("");
		}

	}

	/**
	 * An applied coupon returns its flat amount and skips the per-cabin sum. Otherwise this adds
	 * the discount mapped to each selected cabin's short name, over the same selection as the
	 * fare. An empty map gives 0. A short name missing from the map makes Float.parseFloat throw.
	 */
	private float getDiscountAmount(){
		// The coupon flag, the coupon amount and the discount map are global values in Constant,
		// so changes made elsewhere show up on the next refresh.
		if(Constant.KEY_IS_COUPON_APPLIED) {
			return Constant.KEY_COUPON_DISCOUNT;
		}
		Map<String, String> map = Constant.KEY_DISCOUNT;
		float totalDiscount = 0;
		if(map.size() != 0) {
			for (int i = 0; i < selectedSeats.size(); i++) {

				String key = ((SeatNumberData) selectedSeats.get(i)).getCabinShortName();
				String value = map.get(key);
				Log.i(TAG, ">Discount: "+value);
				totalDiscount += Float.parseFloat(value);
				Log.i(TAG, ">>TotalDiscount: "+value);
			}
		}
		return totalDiscount;
	}
			
	/**
	 * A cabin counts as selected when some selected seat number equals its seat number. The first
	 * match ends the search.
	 */
	private boolean isBooked(SeatNumberData seatNumberData) {
		boolean isBooked = false;
		for(int i = 0; i < selectedSeats.size(); i++) {
			SeatNumberData object = (SeatNumberData) selectedSeats.get(i);
			if(object.getSeatNumber().equals(seatNumberData.getSeatNumber())) {
				isBooked = true;
				break;
			}
		}
		return isBooked;
	}

	/**
	 * Sorts the shared list in place, so later reads of selectedSeats.get(0), as in onBackPressed,
	 * see the lowest ticket id. Seat numbers are then joined with ", ". Example: ticket 7 "B2" and
	 * ticket 3 "A1" give "A1, B2". An empty selection clears the text.
	 */
	public void updateSelectedSeatsTextView()
	{
		// sort seats in ascending order of ticket id
		Collections.sort(selectedSeats, new Comparator<Parcelable>() {
			public int compare(Parcelable firstObj, Parcelable secondObj) {
				int firstValue = 0;
				int secondValue = 0;
				int result = 0;

				firstValue = ((SeatNumberData)firstObj).getTicketId();
				secondValue = ((SeatNumberData)secondObj).getTicketId();
				// A three-way comparison instead of subtraction, so very large or negative ticket
				// ids cannot overflow the result.
				result = (firstValue < secondValue ? -1 : (firstValue == secondValue ? 0 : 1));

				Log.d(TAG, Integer.toString(result));

				return result;
			}
		});
		String selectedSeatString = "";
		for(int i = 0; i < selectedSeats.size(); i++) {
			SeatNumberData object = (SeatNumberData) selectedSeats.get(i);
			selectedSeatString += object.getSeatNumber();
			if(i != selectedSeats.size() - 1) {
				selectedSeatString += ", ";
			}
		}
		addSeatTextView = FullSeatLayoutContainerFragment.viewFullSeatLayoutContainer.findViewById(R.id.add_seat_text_view);
		addSeatTextView.setText(selectedSeatString.trim());

		Log.i(TAG, "Updated Seat TextView Working");

	}

	/**
	 * Called only from reserveSeat's success response. The tap handler reserves only seats not
	 * already in selectedSeats, so the add below does not duplicate. The tile is resized, given
	 * the reserve image, added to the selection, both texts are refreshed, and Done is enabled.
	 */
	public void reserveSeatUIUpdate(TextView textView, SeatNumberData data) {
		Log.i(TAG, ">> Reserve seat UITupdate<<");

		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

		final int SMALL_SIZE = 24;
		final int MID_SIZE = 48;
		final int HIGH_SIZE = 96;
		final int XHIGH_SIZE = 144;
		final int XXHIGH_SIZE = 188;
		final int H_SIZE = 76;

		// Only exact bucket densities match a case; a device at 420 dpi, for example, keeps the
		// tile's current size. Sizes are raw pixels, such as 96 px at xhdpi.
		int density = getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				Log.i(TAG, ">LDPI<") ;
				layoutParams.height = SMALL_SIZE;
				layoutParams.width= SMALL_SIZE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				Log.i(TAG, ">MDPI<");
				layoutParams.height = MID_SIZE;
				layoutParams.width= MID_SIZE;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				Log.i(TAG, ">HDPI<");
				layoutParams.height = H_SIZE;
				layoutParams.width= H_SIZE;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				Log.i(TAG, ">XHDPI<");
				layoutParams.height = HIGH_SIZE;
				layoutParams.width= HIGH_SIZE;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				Log.i(TAG, ">XXHDPI<");
				layoutParams.height = XHIGH_SIZE;
				layoutParams.width = XHIGH_SIZE;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				Log.i(TAG, ">XXXHDPI<");
				layoutParams.height = XXHIGH_SIZE;
				layoutParams.width = XXHIGH_SIZE;
				break;
		}
		textView.setLayoutParams(layoutParams);
		if(data.getCabinType().compareTo("1") == 0) {
			if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
				textView.setBackgroundResource(R.drawable.cabin_reserve_single_ac);
			} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
				textView.setBackgroundResource(R.drawable.cabin_reserve_double_ac);
			}  else {
				textView.setBackgroundResource(R.drawable.cabin_reserve_single_ac);
			}
		} else if (data.getCabinType().compareTo("2") == 0) {
			if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
				textView.setBackgroundResource(R.drawable.cabin_reserve_single);
			} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
				textView.setBackgroundResource(R.drawable.cabin_reserve_double);
			}  else {
				textView.setBackgroundResource(R.drawable.cabin_reserve_single);
			}
		} else {
			textView.setBackgroundResource(R.drawable.cabin_reserve_single);
		}
		selectedSeats.add(data);
		updateSelectedSeatsTextView();
		updateBaseFareTextView();
		if(selectedSeats.size() > 0) {
			doneButton.setEnabled(true);
		}
	}

	/**
	 * Called only from releaseSeat's tap path with a non-null tile. It mirrors the reserve update:
	 * the same resizing, the normal image, removal from the selection, refreshed texts, and Done
	 * disabled once nothing is left.
	 */
	public void releaseSeatUIUpdate(TextView textView, SeatNumberData data) {
		Log.i(TAG, ">> Release seat UITupdate<<");
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();

		final int SMALL_SIZE = 24;
		final int MID_SIZE = 48;
		final int HIGH_SIZE = 96;
		final int XHIGH_SIZE = 144;
		final int XXHIGH_SIZE = 188;
		final int H_SIZE = 76;

		int density = getResources().getDisplayMetrics().densityDpi;
		switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				Log.i(TAG, ">LDPI<") ;
				layoutParams.height = SMALL_SIZE;
				layoutParams.width= SMALL_SIZE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				Log.i(TAG, ">MDPI<");
				layoutParams.height = MID_SIZE;
				layoutParams.width= MID_SIZE;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				Log.i(TAG, ">HDPI<");
				layoutParams.height = H_SIZE;
				layoutParams.width= H_SIZE;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				Log.i(TAG, ">XHDPI<");
				layoutParams.height = HIGH_SIZE;
				layoutParams.width= HIGH_SIZE;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				Log.i(TAG, ">XXHDPI<");
				layoutParams.height = XHIGH_SIZE;
				layoutParams.width = XHIGH_SIZE;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				Log.i(TAG, ">XXXHDPI<");
				layoutParams.height = XXHIGH_SIZE;
				layoutParams.width = XXHIGH_SIZE;
				break;
		}
		textView.setLayoutParams(layoutParams);
		if(data.getCabinType().compareTo("1") == 0) {
			if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
				textView.setBackgroundResource(R.drawable.cabin_normal_single_ac);
			} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
				textView.setBackgroundResource(R.drawable.cabin_normal_double_ac);
			}  else {
				textView.setBackgroundResource(R.drawable.cabin_normal_single_ac);
			}
		} else if (data.getCabinType().compareTo("2") == 0) {
			if(data.getCabinSeats().compareTo("1") == 0) { //SINGLE ONLY
				textView.setBackgroundResource(R.drawable.cabin_normal_single);
			} else if (data.getCabinSeats().compareTo("2") == 0 || data.getCabinSeats().compareTo("3") == 0) { // DOUBLE or DOUBLE SINGLE
				textView.setBackgroundResource(R.drawable.cabin_normal_double);
			}  else {
				textView.setBackgroundResource(R.drawable.cabin_normal_single);
			}
		} else {
			textView.setBackgroundResource(R.drawable.cabin_normal_single);
		}
		// Removes only the first selected seat whose number equals the released number.
		for(int i = 0; i< selectedSeats.size(); i++) {
			SeatNumberData seat = (SeatNumberData) selectedSeats.get(i);
			if(seat.getSeatNumber().equals(data.getSeatNumber())) {
				selectedSeats.remove(i);
				break;
			}
		}
		updateSelectedSeatsTextView();
		updateBaseFareTextView();
		if(selectedSeats.size() == 0) {
			doneButton.setEnabled(false);
		}
	}

	/**
	 * With a selection, releasing starts at the first seat with a null tile, which makes
	 * releaseSeat chain through the rest and call the base back handling at the end. With no
	 * selection, the base handles back at once. In both cases the removal transaction is committed
	 * right away, without waiting for the release chain.
	 */
	@Override
	public void onBackPressed() {
		if(selectedSeats.size() != 0) {
			SeatNumberData data = (SeatNumberData) selectedSeats.get(0);
			releaseSeat(null, data);
		} else {
			super.onBackPressed();
		}

		getActivity().getSupportFragmentManager().beginTransaction().remove(FullSeatLayoutFragment.this).commit();

		Log.d(TAG, "onBackPressed");
	}

	/**
	 * Sends trip_route_id and trip_id from the layout query, ticket_id from the seat, and the
	 * device id and app version to the reserve URL built by GetUrlBuilder. The request is queued
	 * first and the progress dialog is shown after; both callbacks cancel the dialog and clear
	 * buttonOff.
	 */
	private void reserveSeat(final TextView textView, final SeatNumberData data) {
		containerFragment = new FullSeatLayoutContainerFragment();

		final String trip_route_id = seatLayout.getSeatLayoutData().getSeatLayoutQuery().getTripRouteId();
		final String ticket_id = Integer.toString(data.getTicketId());
		final String trip_id = seatLayout.getSeatLayoutData().getSeatLayoutQuery().getTripId();

		final String android_app_version = appManager.getAppVersion();
		final String android_device_id = appManager.getDeviceId();

		Map<String, String> urlParameters = new HashMap<String, String>();
		urlParameters.put("trip_route_id", trip_route_id);
		urlParameters.put("ticket_id", ticket_id);
		urlParameters.put("android_device_id", android_device_id);
		urlParameters.put("android_app_version", android_app_version);
		urlParameters.put("trip_id", trip_id);

		progressBarMessageTextView.setText("Reserving your cabin...");
		GetUrlBuilder urlBuilder = new GetUrlBuilder(API.RESERVE_SEAT_API_URL, urlParameters);

		Log.e(TAG, urlBuilder.getQueryUrl());
		Log.e(TAG, urlParameters.toString());

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlBuilder.getQueryUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, response.toString());
				buttonOff = false;
				progressBarDialog.cancel();
				JSONArray messagesArray = new JSONArray();

				try {
					// Success is judged by the substring "data" appearing anywhere in the
					// serialized response.
					if (response.toString().contains("data")) {
						//Reserved successfully, so update UI with Reserved seat
						reserveSeatUIUpdate(textView, data);
					} else {
						// On refusal the tile is shown as booked and disabled before the error
						// body is parsed, so a parse failure still leaves it disabled, followed by
						// the generic toast.
						textView.setBackgroundResource(R.drawable.cabin_booked);
						textView.setEnabled(false);
						JSONObject error = response.getJSONObject("error");
						messagesArray = error.getJSONArray("messages");
						makeAToast(messagesArray.get(0).toString(), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					makeAToast("<E>Something went wrong, please try again later.", Toast.LENGTH_SHORT);
					Log.e(TAG, e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				buttonOff = false;
				progressBarDialog.cancel();
				makeAToast("<ER>Something went wrong, please try again later.", Toast.LENGTH_SHORT);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headerParams = new HashMap<String, String>();
				// Basic authentication: user and password joined by a colon and Base64 encoded
				// with NO_WRAP, so no line break ends up in the header value.
				String base64EncodedCredentials = Base64.encodeToString(String.format("%s:%s", "API_USERNAME", "API_PASSWORD").getBytes(), Base64.NO_WRAP);
				headerParams.put("Authorization",  "Basic " + base64EncodedCredentials);

				return headerParams;
			}
		};
		appController.addToRequestQueue(request);
		progressBarDialog.show();
	}

	/**
	 * Runs in two modes, chosen by textView. With a tile, from a tap, a success updates that tile
	 * and the selection. With null, from onBackPressed, each response drops index 0 and posts the
	 * next seat until the list is empty. The response content is not checked in that mode.
	 */
	private void releaseSeat(final TextView textView, final SeatNumberData data) {
		containerFragment = new FullSeatLayoutContainerFragment();
		progressBarMessageTextView.setText("Releasing your cabin...");
		final String trip_route_id = seatLayout.getSeatLayoutData().getSeatLayoutQuery().getTripRouteId();

		final String ticket_id = Integer.toString(data.getTicketId());
        final String trip_id = seatLayout.getSeatLayoutData().getSeatLayoutQuery().getTripId();

		final String android_app_version = appManager.getAppVersion();
		final String android_device_id = appManager.getDeviceId();

		Map<String, String> urlParameters = new HashMap<String, String>();
		urlParameters.put("trip_route_id", trip_route_id);
		urlParameters.put("ticket_id", ticket_id);
		urlParameters.put("android_device_id", android_device_id);
		urlParameters.put("android_app_version", android_app_version);
		urlParameters.put("trip_id", trip_id);

		GetUrlBuilder urlBuilder = new GetUrlBuilder(API.RELEASE_SEAT_API_URL, urlParameters);
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlBuilder.getQueryUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				buttonOff = false;
				if(textView != null) {
					progressBarDialog.cancel();
					JSONArray messagesArray = new JSONArray();

					try {
						if (response.toString().contains("data")) {
							releaseSeatUIUpdate(textView, data);
						} else {
							JSONObject error = response.getJSONObject("error");
							messagesArray = error.getJSONArray("messages");
							// The server's message is shown only while Constant.isSoudia is false.
							if(!Constant.isSoudia) {
								makeAToast(messagesArray.get(0).toString(), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						makeAToast("Something went wrong, please try again later.", Toast.LENGTH_SHORT);
					}
				} else {
					// releasing all selected seats one by one before leaving
					selectedSeats.remove(0);
					// The chain re-enters releaseSeat with null for each remaining seat, so N
					// selected seats take N sequential requests.
					if(selectedSeats.size() != 0) {
						SeatNumberData nextSeat = (SeatNumberData) selectedSeats.get(0);
						releaseSeat(null, nextSeat);
					} else {
						progressBarDialog.cancel();
						// The qualified super reaches BaseFragment's back handling from inside the
						// listener. This skips this class's override, which would start releasing
						// again.
						FullSeatLayoutFragment.super.onBackPressed();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				buttonOff = false;
				progressBarDialog.cancel();
				if (textView == null) {
					makeAToast("Something went wrong, please try again later.", Toast.LENGTH_SHORT);
					// In back mode a failed request still leaves the screen, and any seats not yet
					// released stay in selectedSeats.
					FullSeatLayoutFragment.super.onBackPressed();
				} else {
					makeAToast("Something went wrong, please try again later.", Toast.LENGTH_SHORT);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headerParams = new HashMap<String, String>();
				String base64EncodedCredentials = Base64.encodeToString(String.format("%s:%s", "API_USERNAME", "API_PASSWORD").getBytes(), Base64.NO_WRAP);
				headerParams.put("Authorization",  "Basic " + base64EncodedCredentials);
				return headerParams;
			}
		};
		appController.addToRequestQueue(request);
	}

	/**
	 * Copies the first totalColumn * totalRow cells of floor. As an inner class, it reads and
	 * changes the fragment's fields and selection.
	 */
	public class SeatLayoutAdapter extends BaseAdapter {
		private Context mContext;
		ArrayList<SeatNumber> seatNumberArrayList;
		private LayoutInflater layoutInflater;
		private ViewHolder viewHolder;

		public SeatLayoutAdapter (Context context) {
			mContext = context;
			seatNumberArrayList = new ArrayList<SeatNumber>();

			// Example: 4 columns by 10 rows copy 40 cells. A shorter floor list makes get throw
			// IndexOutOfBoundsException, and extra cells are ignored.
			totalColumnRow = totalColumn * totalRow;
			for(int counter = 0; counter < totalColumnRow; counter++) {
				SeatNumber seatNumber = floor.get(counter);

				seatNumberArrayList.add(seatNumber);
			}
			Log.d(TAG, "totalColumn - "+totalColumn);
			Log.d(TAG, "totalRow - "+totalRow);
		}

		@Override
		public int getCount() {
			return seatNumberArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return seatNumberArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every position, so item ids carry no meaning here.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call builds a new tile whose look is derived from
			// selectedSeats at that moment.
			final TextView seatTextView = getSeatTextView(new SeatNumberData(seatNumberArrayList.get(position)));
			seatTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accepts a tap only on an enabled tile while no other request is running.
					if (v.isEnabled() && selectedSeats != null && (v instanceof TextView) && !buttonOff) {
						buttonOff = true;
						final TextView textView = (TextView) v;
						final SeatNumberData data = (SeatNumberData) textView.getTag();
						Toast.makeText(getActivity(), "Cabin type " + data.getCabinTypeName() + " selected", Toast.LENGTH_SHORT).show();

						// For a company id other than 8, at most 2 cabins can be held. For company
						// 8, up to 10 can be held, and with destination "Kolkata" a second cabin
						// is refused once one is selected. Tapping a cabin that is already
						// selected always releases it, whatever the limit.
						if(seatLayoutData.getCompanyId()!=8) {

							if(selectedSeats.size()!=2){
								if(!isBooked(data)) {
									if(seatLayoutData.getBookTicketData().getToCity().equalsIgnoreCase("Kolkata")) {
										if(seatLayoutData.getCompanyId()==8){
											if(selectedSeats.size()==1){
												Toast.makeText(FullSeatLayoutFragment.this.getContext(), "You can select maximum 1 cabin.", Toast.LENGTH_SHORT).show();
												buttonOff = false;
												return;
											}else {
												reserveSeat(textView, data);
											}
										}else {
											reserveSeat(textView, data); //after booking, update text view
										}
									} else {
										reserveSeat(textView, data); //after booking, update text view
									}
								} else {
									releaseSeat(textView, data);
								}
							} else if(selectedSeats.size() == 2){
									if(!isBooked(data)){
									Toast.makeText(FullSeatLayoutFragment.this.getContext(), "You can select maximum 2 cabins.", Toast.LENGTH_SHORT).show();
									buttonOff =false;
									}else {
										releaseSeat(textView, data);

									}
							}
						  } else{
								// Example: company 8, destination Kolkata, one cabin selected,
								// tapping another shows "maximum 1 cabin" and clears buttonOff
								// without any request.
								if(selectedSeats.size()!=10){
								if(!isBooked(data)) {
									if(seatLayoutData.getBookTicketData().getToCity().equalsIgnoreCase("Kolkata")) {
										if (seatLayoutData.getCompanyId() == 8) {
											if (selectedSeats.size() == 1) {
												Toast.makeText(FullSeatLayoutFragment.this.getContext(), "You can select maximum 1 cabin.", Toast.LENGTH_SHORT).show();
												buttonOff = false;
												return;
											} else {
												reserveSeat(textView, data);
											}
										} else {
											reserveSeat(textView, data); //after booking, update text view
										}
									} else {
										reserveSeat(textView, data); //after booking, update text view
									}
								} else {
									releaseSeat(textView, data);
								}
							}else if(selectedSeats.size() == 10){
								if(!isBooked(data)){
									Toast.makeText(FullSeatLayoutFragment.this.getContext(), "You can select maximum 10 cabins.", Toast.LENGTH_SHORT).show();
									buttonOff =false;
								}else{
									releaseSeat(textView, data);
								}
							}
						}
					}
				}
			});
			return seatTextView;
		}
	}


}
