package com.rennevio.launch.consumer.util;

/**
 * Every URL of the backend. The base is the system property "launch.base.url" when it is set,
 * else CheckBaseURL().URL(); it has no trailing slash and each path starts with one.
 */
public class API {

    private static final String BASE_URL = System.getProperty("launch.base.url", new CheckBaseURL().URL());

    public static final String HANDSHAKE_API_URL = BASE_URL + "/handshake";
    public static final String USER_REGISTRATION_API_URL = BASE_URL + "/user/registration";
    public static final String USER_LOGIN_API_URL = BASE_URL + "/user/login";
    public static final String SEARCH_TRIPS_API_URL = BASE_URL + "/trips/search";
    public static final String RECENT_SEARCH_API_URL = BASE_URL + "/trips/recent-search";
    public static final String SEAT_LAYOUT_API_URL = BASE_URL + "/seat/layout";
    public static final String RESERVE_SEAT_API_URL = BASE_URL + "/seat/reserve";
    public static final String RELEASE_SEAT_API_URL = BASE_URL + "/seat/release";
    public static final String COUPON_VERIFICATION_API_URL = BASE_URL + "/coupon/verify";
    public static final String DISCOUNT_API_URL = BASE_URL + "/discount";
    public static final String BOOK_TRIP_API_URL = BASE_URL + "/trips/book";
    // The order id is appended directly.
    public static final String ORDER_CONFIRMATION_API_URL = BASE_URL + "/order/status?order_id=";
    // The payment id is appended directly.
    public static final String PAYMENT_GATEWAY_API_URL = BASE_URL + "/payment/gateway?payment_id=";
    public static final String BKASH_VERIFICATION_API_URL = BASE_URL + "/bkash/verify";
    // Callers append "/" + userId + "/trips/{past,upcoming,cancelled}".
    public static final String TRIP_DETAILS_HISTORY_BASE_API_URL = BASE_URL + "/users";
}
