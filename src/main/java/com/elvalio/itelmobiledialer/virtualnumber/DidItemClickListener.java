/*
 * Handles a tap on one row of the number list: it stores that row's number, with a leading "+", in
 * the activity and asks the activity to confirm releasing the DID, passing the row's did_id, did
 * and did_owner. The row index is fixed when the listener is built.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;

class DidItemClickListener implements View.OnClickListener {
    final ManageVNActivity.NumberListAdapter adapter;
    final int position;

    DidItemClickListener(ManageVNActivity.NumberListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.outer.pendingNumber = "+" + adapter.items.get(position).get("did");
        adapter.outer.showReleaseConfirmation(adapter.items.get(position).get("did_id"),
                adapter.items.get(position).get("did"),
                adapter.items.get(position).get("did_owner"));
    }
}
