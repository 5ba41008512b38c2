/*
 * Dismisses the given purchase-screen dialog on click and does nothing else. The activity it holds
 * is not used by this class.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

class BuyDialogDismissListener implements View.OnClickListener {
	final BuyVirtualNumbersActivity activity;
	final Dialog dialog;

	BuyDialogDismissListener(BuyVirtualNumbersActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
