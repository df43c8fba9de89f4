/*
 * Receives a picked slide-menu item as one of four int codes, and closes the drawer.
 */
package com.rennevio.launch.consumer.activity.listener;

public interface OnSlideMenuItemClickListener {
    int BOOK_TICKET = 0;
    int CALL_SUPPORT = 1;
    int OFFERS = 2;
    int TERMS_AND_CONDITIONS = 3;

    void onItemSelect(int item);

    void closeDrawer();
}
