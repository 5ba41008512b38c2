/*
 * Resets the state, city and number views when the country changes, then starts one of two
 * requests depending on whether the selected country is marked as having states.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.os.AsyncTask;
import android.view.View;

import com.dialer_lite.ringbery.R;
import com.hbb20.CountryCodePicker;

class CountrySelectedListener implements CountryCodePicker.OnCountryChangeListener
{
	final DidSelectionFragment fragment;
	final View view;

	CountrySelectedListener(DidSelectionFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onCountrySelected()
	{
		view.findViewById(R.id.ll_states).setVisibility(View.GONE);

		view.findViewById(R.id.ll_city).setVisibility(View.GONE);

		if (fragment.dids != null)
		{
			fragment.dids.clear();
			fragment.adapter.notifyDataSetChanged();
		}

		try
		{
			// statesAvailable maps country names to Booleans; a missing country yields null, whose
			// unboxing throws NullPointerException, which the catch below turns into the same
			// request as the no-states branch.
			boolean stateExists = fragment.statesAvailable.get(fragment.countryPicker.getSelectedCountryName());
			if (stateExists)
			{
				// The thread pool executor lets this run alongside other AsyncTasks instead of
				// queueing behind them serially.
				new DidRequestTask(4, -1, fragment.countryPicker.getSelectedCountryName(), fragment.getActivity(), fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				new DidRequestTask(2, 2, fragment.countryPicker.getSelectedCountryName(), fragment.getActivity(), fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			new DidRequestTask(2, 2, fragment.countryPicker.getSelectedCountryName(), fragment.getActivity(), fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
