/*
 * Row click handler that looks up the number at its captured position when clicked and activates
 * it only if validateRate accepts the current SIP balance against its rate.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

class DidRowClickListener implements View.OnClickListener
{
	final int position;
	final DidSelectionFragment.DidAdapter adapter;

	DidRowClickListener(DidSelectionFragment.DidAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		DID did = adapter.fragment.dids.get(position);
		if (adapter.fragment.validateRate(SIPProvider.balance, did.getRate()))
		{
			adapter.fragment.activateDid(did);
		}
	}
}
