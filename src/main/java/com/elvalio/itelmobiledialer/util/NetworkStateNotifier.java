package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the app's own receivers that the network changed: a local broadcast whose action is the
 * kind of change.
 */
public class NetworkStateNotifier {

    private static Context context;

    /**
     * Must run before notifyStateChanged, which sends through this context.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static void notifyStateChanged(String type) {
        // The type string is the action that receivers must filter on.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(type));
    }
}
