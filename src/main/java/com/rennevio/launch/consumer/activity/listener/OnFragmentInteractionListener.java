package com.rennevio.launch.consumer.activity.listener;

import android.os.Parcelable;

import com.rennevio.launch.consumer.activity.annotation.FragmentId;

import java.util.ArrayList;

/*
This interface defines a unique integer id for every fragment.
 */
public interface OnFragmentInteractionListener {
    // See the classes to see which fragment uses which id
    int MAIN_SEARCH_FRAGMENT_ID = 0;
    int CALENDER_FRAGMENT_ID = 1;
    int RECENT_SEARCH_FRAGMENT_ID = 2;
    int BOOK_TICKET_FRAGMENT_ID = 3;
    int TOP_SEARCH_FRAGMENT_ID = 4;
    int TERMS_AND_CONDITION_FRAGMENT_ID = 5;
    int CANCEL_TICKET_FRAGMENT_ID = 6;
    int OFFERS_FRAGMENT_ID = 7;
    int SEAT_LAYOUT_FRAGMENT_ID = 8;
    int SEAT_LAYOUT_FULL_FRAGMENT_ID = 9;
    int BOARDING_POINT_FRAGMENT_ID = 10;
    int PASSENGER_INFO_FRAGMENT_ID = 11;
    int PAYMENT_DETAILS_FRAGMENT_ID = 12;
    int PAYMENT_DETAILS_COD_FRAGMENT_ID = 13;
    int FILTER_FRAGMENT_ID = 14;
    int TICKET_DETAILS_FRAGMENT_ID = 15;
    int TICKET_BUY_SUCCESS_FRAGMENT_ID = 16;
    int BKASH_PAYMENT_VERIFICATION_FRAGMENT_ID = 17;
    int CARD_DETAILS_FRAGMENT_ID = 18;
    int INTERNET_BANKING_DETAILS_FRAGMENT_ID = 19;
    int TRIP_DETAILS_FRAGMENT_ID = 20;
    /**
     * Ids run without gaps from 0, so the next new fragment would take 22.
     */
    int FULLSEAT_LAYOUT_CONTAINER_FRAGMENT_ID = 21;

    /**
     * Sentinel outside the 0 to 21 range that real fragments use.
     */
    int NULL_FRAGMENT_ID = -1;

    // Sends the parcelable data with the fragment transaction
    void fragmentChange(@FragmentId int destinationFragmentId, Parcelable parcelable, ArrayList<Integer> fragmentStack);

    // Simply changes the fragment
    void fragmentChange(@FragmentId int destinationFragmentId, ArrayList<Integer> fragmentStack);

    // When hardware back is pressed.
    void onBackPressed(Parcelable parcelable, @FragmentId int destinationFragmentId, ArrayList<Integer> fragmentStack);
}
