package com.elvalio.itelmobiledialer.virtualnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the management screen's unread badge on the local broadcast "splash_intent".
 */
class BadgeReceiver extends BroadcastReceiver {
    /**
     * The activity is held for as long as this receiver stays registered.
     */
    final ManageVNActivity activity;

    BadgeReceiver(ManageVNActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast refreshes the badge; the intent's content is not read.
        activity.updateNotificationBadge();
    }
}
