package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

import com.dialer_lite.ringbery.R;

/**
 * "Forward to the app": asks for confirmation; PositiveClickListener sends the request.
 */
class ReengAppClickListener implements View.OnClickListener
{
	final UpdateForwardingFragment fragment;

	ReengAppClickListener(UpdateForwardingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// Nothing is sent from this click; only the dialog's positive button sends the request.
		fragment.showMessage(fragment.getString(R.string.forward_to_app_confirmation));
	}
}
