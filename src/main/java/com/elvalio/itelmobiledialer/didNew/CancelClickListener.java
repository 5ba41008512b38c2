/*
 * Dialog button handler that only dismisses the dialog, whichever button index `which` it
 * receives.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final DidSelectionFragment fragment;

	CancelClickListener(DidSelectionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
