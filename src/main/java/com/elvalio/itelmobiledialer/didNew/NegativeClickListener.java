/*
 * A dialog button listener that only closes its dialog; the fragment it holds is not used in
 * onClick.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

/**
 * Cancels the confirmation; nothing is sent.
 */
class NegativeClickListener implements DialogInterface.OnClickListener
{
	final UpdateForwardingFragment fragment;

	NegativeClickListener(UpdateForwardingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
