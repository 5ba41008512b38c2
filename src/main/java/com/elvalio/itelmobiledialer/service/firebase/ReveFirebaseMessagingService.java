/*
 * Receives Firebase push messages and new registration tokens. onNewToken opens the shared
 * "MobileDialer" preferences, and saveToken then writes the token under "gcm_registration_id".
 * onMessageReceived forwards any non-empty data payload to PushMessageDispatcher and logs its
 * fields. For push type "0" or "1" it starts DialerService with a "got_push" extra, at most once
 * per second per service instance.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvalio.itelmobiledialer.service.DialerService;

public class ReveFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM_PUSH";
    private SharedPreferences prefs;
    /**
     * Time of the last push that started DialerService. Starting at 0 means the first qualifying
     * push always passes the one-second check.
     */
    long lastPushTime = 0;

    /**
     * Reads prefs, which is assigned only in onNewToken, so it must run after that assignment.
     */
    private void saveToken(String token) {
        if (token != null) {
            String gcmToken = this.prefs.getString("gcm_registration_id", "");
            token.equals(gcmToken);
        }
        this.prefs.edit().putString("gcm_registration_id", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "From: " + message.getFrom());
        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            PushMessageDispatcher.dispatch(message.getData());
            Log.i(TAG, "Data Payload: " + message.getData().toString());
            // Any exception while reading fields or starting the service is printed and swallowed,
            // so one bad payload does not end message handling.
            try {
                String type = message.getData().get("type");
                String from_number = message.getData().get("number");
                String[] msg = {message.getData().get("message")};
                String callerID = message.getData().get("CallID");

                Log.w("GCMMessageListener", "GCM Got Push type: " + type
                        + " from_number: " + from_number
                        + " message: " + msg[0]
                        + " callerId: " + callerID);

                // The null check covers payloads without a "type" key. Other types are only
                // dispatched and logged.
                if (type != null && (type.equals("0") || type.equals("1"))) {
                    // Measured from the last accepted push. With pushes at t, t+600 ms and t+1200
                    // ms, the second is dropped and the third starts the service again.
                    if (System.currentTimeMillis() - lastPushTime > 1000) {
                        lastPushTime = System.currentTimeMillis();
                        Intent serviceIntent = new Intent(this, DialerService.class);
                        serviceIntent.putExtra("got_push", "");
                        startService(serviceIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onNewToken(String token) {
        prefs = this.getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);
        super.onNewToken(token);
        Log.i(TAG, "onNewToken");
        saveToken(token);
    }
}
