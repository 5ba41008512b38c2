/*
 * Closes the release confirmation dialog from its cross button. As with the cancel button, no
 * unsubscribe request is started.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

class ReleaseCrossListener implements View.OnClickListener {
	final ManageVNActivity activity;
	final Dialog dialog;

	ReleaseCrossListener(ManageVNActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
