package com.rennevio.launch.consumer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared keys and the booking state that several screens read and write. The non-final fields
 * live for the whole process.
 */
public class Constant {

    /**
     * Passed as a button text, it hides that button (CustomAlertDialog).
     */
    public static final String DONT_HAVE = "dont_have";

    /**
     * Request code of PaymentActivity.
     */
    public static final int RESPONSE_CODE_SSL = 1001;

    /**
     * Intent extra key of the TicketSuccessItem handed to PaymentActivity.
     */
    public static final String TAG_TICKET_SUCCESS_DATA = "ticket_success_data";

    public static boolean KEY_IS_COUPON_APPLIED = false;
    public static float KEY_COUPON_DISCOUNT = 0;
    public static String KEY_APPLIED_COUPON_CODE = "";

    /**
     * Cabin short name to discount amount of the chosen trip.
     */
    public static Map<String, String> KEY_DISCOUNT = new HashMap<>();
    public static Map<String, String> KEY_DISCOUNT_AMOUNT = new HashMap<>();

    public static int N_TH_ORDER = 0;
    public static boolean isDiscountable = false;
    public static boolean isKolkataTrip = false;
    public static boolean isSoudia = false;
}
