/*
 * Click handler that explains why selection cannot go on: it reports low balance first, otherwise
 * an empty number list, and does nothing when neither holds.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

import com.dialer_lite.ringbery.R;

class BalanceCheckClickListener implements View.OnClickListener
{
	final DidSelectionFragment fragment;

	BalanceCheckClickListener(DidSelectionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if (fragment.insufficientBalance)
		{
			fragment.showError(fragment.getString(R.string.insufficient_balance));
		}
		else if (fragment.dids.size() <= 0)
		{
			fragment.showError(fragment.getString(R.string.no_did_country));
		}
	}
}
