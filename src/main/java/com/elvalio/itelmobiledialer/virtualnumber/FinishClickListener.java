/*
 * Finishes the purchase activity when the attached view is clicked and does nothing else first.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final BuyVirtualNumbersActivity activity;

	FinishClickListener(BuyVirtualNumbersActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
