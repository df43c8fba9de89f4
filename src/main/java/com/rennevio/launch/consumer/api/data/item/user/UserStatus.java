/*
 * Stores the login flag and the user's id, full name and mobile in one private SharedPreferences
 * file. Each setter writes one key and each getter reads it back, so an instance keeps no state of
 * its own beyond the preferences handle. Writes use apply(), which updates the in-memory copy at
 * once and saves to disk in the background, so a getter called right after a setter already sees
 * the new value.
 */
package com.rennevio.launch.consumer.api.data.item.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennevio.launch.consumer.application.AppController;

/**
 * The signed-in user's session, kept in SharedPreferences so it outlives the process.
 */
public class UserStatus {

    private static final String PREF_NAME = "rennevio_user_status";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_FULL_NAME = "user_full_name";
    private static final String KEY_USER_MOBILE = "user_mobile";

    private final SharedPreferences preferences;

    /**
     * Uses the application as context.
     */
    public UserStatus() {
        // Needs AppController.onCreate to have run, because getInstance returns the instance that
        // onCreate stores.
        this(AppController.getInstance());
    }

    public UserStatus(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Gives false when no login has been stored yet or after logout cleared the file.
        return preferences.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public String getUser_id() {
        // This and the other string getters give null when nothing has been stored under the key.
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUser_id(String user_id) {
        preferences.edit().putString(KEY_USER_ID, user_id).apply();
    }

    public String getUser_full_name() {
        return preferences.getString(KEY_USER_FULL_NAME, null);
    }

    public void setUser_full_name(String user_full_name) {
        preferences.edit().putString(KEY_USER_FULL_NAME, user_full_name).apply();
    }

    public String getUser_mobile() {
        return preferences.getString(KEY_USER_MOBILE, null);
    }

    public void setUser_mobile(String user_mobile) {
        preferences.edit().putString(KEY_USER_MOBILE, user_mobile).apply();
    }

    /**
     * Ends the session: the login flag and every stored user field are cleared.
     */
    public void logout() {
        preferences.edit().clear().apply();
    }
}
