package com.elvalio.itelmobiledialer.virtualnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the purchase screen's unread badge on the local broadcast "splash_intent".
 */
class SplashReceiver extends BroadcastReceiver {
	final BuyVirtualNumbersActivity activity;

	SplashReceiver(BuyVirtualNumbersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast refreshes the count; the intent's content is not read.
		activity.updateNotificationCount();
	}
}
