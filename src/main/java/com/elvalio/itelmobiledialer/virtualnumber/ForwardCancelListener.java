/*
 * Closes the forwarding-number dialog when its cancel button is clicked. The typed text is never
 * read, so no request is sent.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

class ForwardCancelListener implements View.OnClickListener {
	final ManageVNActivity activity;
	final Dialog dialog;

	ForwardCancelListener(ManageVNActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
