package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * STAND-IN for Firebase's FirebaseInstanceId (Firebase is not served here): the push token of this
 * install. The first getToken() with a network connection makes a random token and keeps it in
 * the app's storage; later calls return the kept one. Without a token and without a connection
 * there is none yet: null, as the real getToken() answers while no token is available.
 */
public class FirebaseInstanceId {

    private static final String STORE = "com.google.android.gms.appid";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public synchronized String getToken() {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null && connected()) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            store.edit().putString("token", token).commit();
        }
        return token;
    }

    private boolean connected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
