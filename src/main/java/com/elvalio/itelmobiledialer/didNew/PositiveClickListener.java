package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

/**
 * Confirms forwarding to the app: the DID's calls go to the user's own name (the username).
 */
class PositiveClickListener implements DialogInterface.OnClickListener
{
	final UpdateForwardingFragment fragment;

	PositiveClickListener(UpdateForwardingFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		DID did = fragment.did;
		// This is "" when no username is stored.
		String username = fragment.preferences.getString("username", "");
		// A copy carries the username as the forward number, so the fragment's DID is unchanged
		// until the result arrives.
		new DidRequestTask(2, 3, new DID(did.getDidID(), did.getDidOwner(), did.getDidNumber(), username, did.getExpireDate(), did.getExpireAfterInSec()), fragment.getActivity(), fragment).execute();
		dialog.dismiss();
	}
}
