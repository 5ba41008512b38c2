/*
 * Submits the forwarding target typed in the dialog: it starts ForwardNumberTask for the captured
 * did_id and then closes the dialog.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class SubmitNumberListener implements View.OnClickListener {
	final ManageVNActivity activity;
	final EditText editText;
	final Dialog dialog;
	final String didId;

	SubmitNumberListener(ManageVNActivity activity, EditText editText, String didId, Dialog dialog) {
		this.activity = activity;
		this.editText = editText;
		this.didId = didId;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Only digits are kept, so "+1 (555) 012-34" becomes "155501234". Text with no digits
		// becomes "", the same empty number the forwarding switch sends when turned off.
		String number = editText.getText().toString().trim().replaceAll("\\D", "");
		activity.new ForwardNumberTask(number, didId).execute();
		dialog.dismiss();
	}
}
