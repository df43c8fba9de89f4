package com.rennevio.launch.consumer.util;

import android.app.Activity;

/**
 * Sort state of the trip history's two sort buttons (0 operator, 1 departure): the trip list's
 * rules, without a fare button.
 */
public class SortTripDetailsHistoryButtonUIUpdate extends SortBookTicketDataButtonUIUpdate {

    public SortTripDetailsHistoryButtonUIUpdate(Activity activity) {
        super(activity);
    }
}
