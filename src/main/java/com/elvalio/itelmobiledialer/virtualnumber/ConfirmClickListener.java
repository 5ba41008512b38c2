package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

/**
 * Starts the purchase for the chosen number id and owner, then closes the confirmation dialog.
 */
class ConfirmClickListener implements View.OnClickListener {
	final BuyVirtualNumbersActivity activity;
	final Dialog dialog;
	final String didId, didOwner;

	ConfirmClickListener(BuyVirtualNumbersActivity activity, String didId, String didOwner, Dialog dialog) {
		this.activity = activity;
		this.didId = didId;
		this.didOwner = didOwner;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		activity.new PurchaseDidTask(didId, didOwner).execute();
		dialog.dismiss();
	}
}
