/*
 * Confirm button for buying a chosen number: without a network it shows an error and leaves the
 * dialog open; with one it starts the request for the held DID and the selected country, then
 * dismisses.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.util.AppUtils;

class ConfirmDidClickListener implements android.content.DialogInterface.OnClickListener
{
	final DidSelectionFragment fragment;
	final DID did;

	ConfirmDidClickListener(DidSelectionFragment fragment, DID did)
	{
		this.fragment = fragment;
		this.did = did;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (!AppUtils.isNetworkAvailable(fragment.getActivity()))
		{
			AppUtils.showNetworkError(fragment.getActivity());
		}
		else
		{
			new DidRequestTask(2, 5, did, fragment.getActivity(), fragment.countryPicker.getSelectedCountryName(), fragment).execute();
			dialog.dismiss();
		}
	}

}
