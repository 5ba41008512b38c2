/*
 * Broadcast receiver that ignores the intent's contents and reports a network state change to
 * NetworkStateNotifier on each broadcast it receives.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkStateNotifier.notifyStateChanged("TYPE_NETWORK_STATE_CHANGED");
    }
}
