/*
 * Reads the account's username and password from the same "MobileDialer" preferences file that
 * DidRequestTask reads directly.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account's credentials, which every screen reads from SharedPreferences "MobileDialer".
 */
public class AccountCredentials {

    private static SharedPreferences preferences;

    /**
     * init must run before either getter, since both read the preferences stored here.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public static String getUsername() {
        return preferences.getString("username", "");
    }

    public static String getPassword() {
        return preferences.getString("password", "");
    }
}
