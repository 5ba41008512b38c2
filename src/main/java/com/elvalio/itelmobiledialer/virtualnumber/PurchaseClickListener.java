/*
 * Starts buying the number in one row of the purchase list. It stores the number with a leading
 * plus as the activity's selected number, then passes the row's did_id, did, rate and did_owner to
 * the purchase confirmation dialog.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
	final BuyVirtualNumbersActivity.DidListAdapter adapter;
	final int position;

	PurchaseClickListener(BuyVirtualNumbersActivity.DidListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		adapter.outer.selectedNumber = "+" + adapter.didList.get(position).get("did");
		adapter.outer.showPurchaseConfirmation(adapter.didList.get(position).get("did_id"),
				adapter.didList.get(position).get("did"),
				adapter.didList.get(position).get("rate"),
				adapter.didList.get(position).get("did_owner"));
	}
}
