package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * STAND-IN for Firebase's FirebaseMessagingService (Firebase is not served here): the service a
 * push is handed to. Subclasses override onMessageReceived and onNewToken; the delivery of pushes
 * by Google's servers is not rebuilt.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
