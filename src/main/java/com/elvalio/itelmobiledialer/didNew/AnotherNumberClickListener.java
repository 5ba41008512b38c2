/*
 * A click handler that keeps its fragment and, on click, passes the fragment's DID to
 * ForwardingNumberSettingsActivity under "did".
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * "Forward to another number": opens the forwarding-number screen; its result (101755) comes
 * back to UpdateForwardingFragment.onActivityResult.
 */
class AnotherNumberClickListener implements View.OnClickListener
{
	final UpdateForwardingFragment fragment;

	AnotherNumberClickListener(UpdateForwardingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(fragment.getActivity(), ForwardingNumberSettingsActivity.class);
		Bundle sendData = new Bundle();
		sendData.putSerializable("did", fragment.did);
		intent.putExtras(sendData);
		// Started from the fragment, not its activity, so the result with this request code goes
		// to the fragment's own onActivityResult.
		fragment.startActivityForResult(intent, 101755);
	}
}
