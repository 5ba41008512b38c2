/*
 * On any dismissal of the dialog it is attached to, sets the fragment's busy flag back to false.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class ResetFlagOnDismissListener implements DialogInterface.OnDismissListener
{
	final DidSelectionFragment fragment;

	ResetFlagOnDismissListener(DidSelectionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		fragment.busy = false;
	}
}
