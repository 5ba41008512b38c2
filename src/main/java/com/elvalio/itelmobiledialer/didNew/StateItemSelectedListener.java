/*
 * Reacts to a state chosen in a spinner by clearing the shown numbers and requesting numbers for
 * the selected country and that state through the fragment's callback.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

class StateItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final DidSelectionFragment fragment;

	StateItemSelectedListener(DidSelectionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Clearing and notifying first removes the previous state's rows before new results
		// arrive.
		fragment.dids.clear();
		fragment.adapter.notifyDataSetChanged();

		new DidRequestTask(2, 2, fragment.countryPicker.getSelectedCountryName(), fragment.stateNames.get(position), fragment.getActivity(), fragment.callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
