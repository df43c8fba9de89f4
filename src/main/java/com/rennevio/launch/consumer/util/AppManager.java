/*
 * Reads and writes the app's settings in one private SharedPreferences file, and returns a fixed
 * default for any key never written. Every setter uses apply(), so the value is visible to later
 * getters at once and is written to disk in the background. Alongside the settings it reads the
 * installed version name and checks for an active connected network. It also formats times and
 * dates through static SimpleDateFormat instances shared by every AppManager.
 */
package com.rennevio.launch.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rennevio.launch.consumer.fragment.item.CalendarData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings, kept in SharedPreferences, plus the network, version and date helpers the
 * screens share.
 */
public class AppManager {

    private static final String TAG = AppManager.class.getSimpleName();

    /**
     * Stored values live under this file name and the key strings below; renaming either makes the
     * getters fall back to their defaults for existing installs.
     */
    private static final String PREF_NAME = "rennevio_app_manager";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_HASH = "hash";
    private static final String KEY_APP_START_FIRST_TIME = "app_start_first_time";
    private static final String KEY_DISCOUNT = "app_specific_discount";
    private static final String KEY_BKASH_FEE = "bkash_fee";
    private static final String KEY_RENNEVIO_FEE = "rennevio_fee";
    private static final String KEY_BKASH_OFFLINE_ENABLED = "bkash_offline_enabled";
    private static final String KEY_BKASH_ONLINE_ENABLED = "bkash_online_enabled";
    private static final String KEY_BKASH_ONLINE_PAYMENT = "bkash_online_payment";
    private static final String KEY_BKASH_UI = "bkash_ui";
    private static final String KEY_OFFERS = "offers";
    private static final String KEY_PAYMENT_FINISH_MESSAGE = "payment_finish_message";
    private static final String KEY_USER_MAIL = "user_mail";
    private static final String KEY_CARD_NAME = "card_name";
    private static final String KEY_SSL_FEE = "ssl_fee";

    /**
     * These formatters are static and shared by all instances, and SimpleDateFormat keeps mutable
     * state, so the helpers that use them need calls from one thread at a time. Locale.US keeps
     * English day and month names and AM/PM whatever the device language.
     */
    private static final SimpleDateFormat TIME_24_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static final SimpleDateFormat TIME_12_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("EEE", Locale.US);
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MMM yyyy", Locale.US);

    private final Context context;
    private final SharedPreferences preferences;

    public AppManager(Context context) {
        this.context = context;
        // MODE_PRIVATE plus a fixed name means every AppManager built from the same app context
        // reads and writes the same values.
        this.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAppVersion() {
        try {
            // versionName is the one declared for this package; the lookup of the app's own
            // package name is not expected to fail.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Callers get an empty string rather than an exception when the lookup fails.
            return "";
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no default network at all; a non-null one still counts only if it
        // reports connected. This checks the link state, not whether the backend answers.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * "?" means no device id is stored yet.
     */
    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, "?");
    }

    public void setDeviceId(String deviceId) {
        // apply() does not report write failures; the new value is readable right away through
        // this same preferences object.
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getHashkey() {
        // An empty string means no hash has been stored.
        return preferences.getString(KEY_HASH, "");
    }

    public void setHashkey(String hash) {
        preferences.edit().putString(KEY_HASH, hash).apply();
    }

    public boolean getAppStartFirstTime() {
        // The default true makes a fresh install read as a first start until
        // setAppStartFirstTime(false) is called.
        return preferences.getBoolean(KEY_APP_START_FIRST_TIME, true);
    }

    public void setAppStartFirstTime(boolean appStartFirstTime) {
        preferences.edit().putBoolean(KEY_APP_START_FIRST_TIME, appStartFirstTime).apply();
    }

    public boolean getDiscount() {
        return preferences.getBoolean(KEY_DISCOUNT, false);
    }

    public void setDiscount(boolean discount) {
        preferences.edit().putBoolean(KEY_DISCOUNT, discount).apply();
    }

    /**
     * A percentage, e.g. 1.85 for 1.85%.
     */
    public float getBKashFee() {
        // Zero until a fee is stored, so any fee computed from it adds nothing before then.
        return preferences.getFloat(KEY_BKASH_FEE, 0f);
    }

    public void setBKashFee(float bKashFee) {
        preferences.edit().putFloat(KEY_BKASH_FEE, bKashFee).apply();
    }

    /**
     * The fee per seat.
     */
    public float getRennevioFee() {
        // Zero until stored, like the other fees.
        return preferences.getFloat(KEY_RENNEVIO_FEE, 0f);
    }

    public void setRennevioFee(float rennevioFee) {
        preferences.edit().putFloat(KEY_RENNEVIO_FEE, rennevioFee).apply();
    }

    public boolean isBkashOfflineEnabled() {
        return preferences.getBoolean(KEY_BKASH_OFFLINE_ENABLED, false);
    }

    public void setBkashOfflineEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BKASH_OFFLINE_ENABLED, enabled).apply();
    }

    public boolean isBkashOnlineEnabled() {
        return preferences.getBoolean(KEY_BKASH_ONLINE_ENABLED, false);
    }

    public void setBkashOnlineEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BKASH_ONLINE_ENABLED, enabled).apply();
    }

    public boolean isBkashOnlinePayment() {
        return preferences.getBoolean(KEY_BKASH_ONLINE_PAYMENT, false);
    }

    public void setBkashOnlinePayment(boolean bkashOnlinePayment) {
        preferences.edit().putBoolean(KEY_BKASH_ONLINE_PAYMENT, bkashOnlinePayment).apply();
    }

    /**
     * The bKash UI block as JSON; "?" means nothing is stored.
     */
    public String getBkashUiResponse() {
        return preferences.getString(KEY_BKASH_UI, "?");
    }

    public void setBkashUiResponse(String json) {
        preferences.edit().putString(KEY_BKASH_UI, json).apply();
    }

    /**
     * The offers as the JSON of an OffersPreference.
     */
    public String getOffers() {
        // Unlike the "?" and "" defaults of other string getters, this one returns null when
        // nothing is stored, so callers must check before handing it to Gson.
        return preferences.getString(KEY_OFFERS, null);
    }

    public void setOffers(String offers) {
        preferences.edit().putString(KEY_OFFERS, offers).apply();
    }

    /**
     * Never null; "" when nothing is stored.
     */
    public String getPaymentFinishMessage() {
        return preferences.getString(KEY_PAYMENT_FINISH_MESSAGE, "");
    }

    public void setPaymentFinishMessage(String message) {
        preferences.edit().putString(KEY_PAYMENT_FINISH_MESSAGE, message).apply();
    }

    public void setKeyUserMail(String mail) {
        preferences.edit().putString(KEY_USER_MAIL, mail).apply();
    }

    public void setCardName(String cardName) {
        preferences.edit().putString(KEY_CARD_NAME, cardName).apply();
    }

    public void setSSLFee(float sslFee) {
        preferences.edit().putFloat(KEY_SSL_FEE, sslFee).apply();
    }

    /**
     * "HH:mm:ss" to a display time, e.g. "18:30:00" gives "06:30 PM". A time that does not parse
     * is returned unchanged.
     */
    public String getTime(String time) {
        try {
            // The parse reads only the start of the string and is lenient, so "25:00:00" rolls
            // over to "01:00 AM". A null time throws NullPointerException, which this catch does
            // not handle.
            return TIME_12_FORMAT.format(TIME_24_FORMAT.parse(time));
        } catch (ParseException e) {
            Log.e(TAG, "getTime: " + time);
            // The raw input is shown as-is, so a bad server value still displays something.
            return time;
        }
    }

    /**
     * The date as "yyyy-MM-dd", the format of date_of_journey.
     */
    public String getFormatDate(Date date) {
        // Uses the default time zone, so the date is the local calendar day of that instant.
        return DATE_FORMAT.format(date);
    }

    /**
     * HTML of the journey date, e.g. "Sat, 5&lt;sup&gt;th&lt;/sup&gt; Aug 2017": day name, month
     * and year from calendar, the day of month from calendarData.
     */
    public String getHTMLFormatDate(CalendarData calendarData, Calendar calendar) {
        Date date = calendar.getTime();
        // The day of month comes from calendarData, while the day name, month and year come from
        // calendar. The two must describe the same date or the text mixes them; "EEE" gives "Sat"
        // and "MMM yyyy" gives "Aug 2017".
        return DAY_FORMAT.format(date) + ", " + useDateTerminology(calendarData.getDay()) + " "
                + MONTH_YEAR_FORMAT.format(date);
    }

    /**
     * The day of month as an HTML ordinal, e.g. 1 gives "1&lt;sup&gt;st&lt;/sup&gt;" and 12
     * gives "12&lt;sup&gt;th&lt;/sup&gt;".
     */
    public String useDateTerminology(int dayOfMonth) {
        String suffix;
        // The teens are checked first. 11, 12 and 13 take "th" even though they end in 1, 2 and 3,
        // and so do 111 to 113.
        if (dayOfMonth % 100 >= 11 && dayOfMonth % 100 <= 13) {
            suffix = "th";
        } else if (dayOfMonth % 10 == 1) {
            suffix = "st";
        } else if (dayOfMonth % 10 == 2) {
            suffix = "nd";
        } else if (dayOfMonth % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        // The markup comes back as plain text; the suffix shows as superscript only where the
        // caller renders it as HTML.
        return dayOfMonth + "<sup>" + suffix + "</sup>";
    }
}
