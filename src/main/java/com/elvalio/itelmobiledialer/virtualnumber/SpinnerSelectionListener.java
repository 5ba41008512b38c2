/*
 * Reloads the purchasable numbers whenever a spinner item is selected. It hides the region layout
 * and then, only if the country list is not empty, runs LoadDidListTask with the selected item's
 * text and an empty second argument.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final BuyVirtualNumbersActivity activity;

	SpinnerSelectionListener(BuyVirtualNumbersActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

		activity.regionLayout.setVisibility(View.GONE);

		if (activity.countries.size() > 0) {
			activity.new LoadDidListTask().execute(activity.countrySpinner.getSelectedItem().toString(), "");
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
