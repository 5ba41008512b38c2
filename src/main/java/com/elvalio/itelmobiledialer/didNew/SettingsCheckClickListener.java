/*
 * Dialog button handler that keeps the dialog open and shows a network error while offline; once a
 * network is available the press just dismisses it.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.util.AppUtils;

class SettingsCheckClickListener implements DialogInterface.OnClickListener
{
	final DidSelectionFragment fragment;

	SettingsCheckClickListener(DidSelectionFragment fragment)
	{
		this.fragment = fragment;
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
			dialog.dismiss();
		}
	}
}
