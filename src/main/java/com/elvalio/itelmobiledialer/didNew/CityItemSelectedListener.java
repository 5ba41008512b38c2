/*
 * Reacts to a city chosen in a spinner by hiding the city row, emptying the shown number list and
 * requesting numbers for the selected country and that city.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.dialer_lite.ringbery.R;

class CityItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final DidSelectionFragment fragment;
	final View view;

	CityItemSelectedListener(DidSelectionFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// this.view is the layout given at construction, not the selected item passed in as the
		// parameter view.
		this.view.findViewById(R.id.ll_city).setVisibility(View.GONE);

		fragment.dids.clear();
		fragment.adapter.notifyDataSetChanged();

		new DidRequestTask(5, -1, fragment.countryPicker.getSelectedCountryName(), fragment.cityNames.get(position), fragment.getActivity(), fragment.callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}
}
