package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

/**
 * Starts the purchase for the chosen country and extra value, then closes the confirmation dialog.
 */
class ConfirmClickListener implements View.OnClickListener {
	final BuyVirtualNumbersActivity activity;
	final Dialog dialog;
	final String country, extra;

	ConfirmClickListener(BuyVirtualNumbersActivity activity, String country, String extra, Dialog dialog) {
		this.activity = activity;
		this.country = country;
		this.extra = extra;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		activity.new PurchaseDidTask(country, extra).execute();
		dialog.dismiss();
	}
}
