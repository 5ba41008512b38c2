/*
 * Closes the release confirmation dialog when its cancel button is clicked, so no unsubscribe
 * request is sent.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

class ReleaseCancelListener implements View.OnClickListener {
	final ManageVNActivity activity;
	final Dialog dialog;

	ReleaseCancelListener(ManageVNActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
