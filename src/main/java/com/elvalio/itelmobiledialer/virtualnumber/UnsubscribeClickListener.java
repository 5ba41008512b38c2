/*
 * Confirms releasing a number. On click it starts UnsubscribeTask with the owner, did_id and
 * number captured when the dialog was built, then dismisses the dialog while the task shows its
 * own spinner.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;

class UnsubscribeClickListener implements View.OnClickListener {
	final ManageVNActivity activity;
	final String owner, didId, number;
	final Dialog dialog;

	UnsubscribeClickListener(ManageVNActivity activity, String owner, String didId, String number, Dialog dialog) {
		this.activity = activity;
		this.owner = owner;
		this.didId = didId;
		this.number = number;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		activity.new UnsubscribeTask(owner, didId, number).execute();
		dialog.dismiss();
	}
}
