package com.rennevio.launch.consumer.service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives the push token and keeps it where SplashScreenActivity looks for it before the
 * handshake: SharedPreferences "ah_firebase", key "regId".
 */
public class TokenService extends FirebaseMessagingService {
    private static final String TAG = TokenService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
    }
}
