/*
 * Fetches the current Firebase messaging token on a worker thread and stores it in the
 * "MobileDialer" preferences under "gcm_registration_id". onHandleIntent opens the preferences,
 * initializes Firebase, reads the token and hands it to saveRegistrationId. Any exception is
 * logged, not thrown.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMRegistrationIntentService extends IntentService {
    private static final String TAG = "FCM_PUSH";

    private SharedPreferences prefs;

    public FCMRegistrationIntentService() {
        super(TAG);
    }

    /**
     * A null token leaves the stored value untouched. A token equal to the stored one skips the
     * write. The empty-string default makes the first real token always differ, so it gets
     * written.
     */
    private void saveRegistrationId(String token) {
        if(token == null){
            return;
        }
        String registrationID = this.prefs.getString("gcm_registration_id", "");
        if (!token.equals(registrationID)) {
            this.prefs.edit().putString("gcm_registration_id", token).apply();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Assigned on every intent because saveRegistrationId reads it; the name and mode must
        // match ReveFirebaseMessagingService so both share one store.
        this.prefs = this.getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
        try {
            // Sets up the default Firebase app before getInstance is asked for the token.
            FirebaseApp.initializeApp(this);
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e(TAG, "FirebaseInstanceIDService got refreshed token");
            Log.i(TAG, "FCM Registration Token received");
            saveRegistrationId(token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
        }
    }
}
