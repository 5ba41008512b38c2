/*
 * Opens the forwarding-number dialog for one managed row. On click it reads the row's did_id from
 * the adapter's list, using the position fixed at bind time, and hands it to the activity.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;

class ForwardCallClickListener implements View.OnClickListener {
    final ManageVNActivity.VirtualNumberAdapter adapter;
    final int position;

    ForwardCallClickListener(ManageVNActivity.VirtualNumberAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View v) {
        adapter.outer.showForwardingDialog(adapter.items.get(position).get("did_id"));
    }
}
