/*
 * Handles the forwarding switch on a managed number's row. Turning it on opens the dialog that
 * asks for a forwarding target. Turning it off sends an empty forwarding number for that row's
 * did_id.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

class ForwardSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ManageVNActivity.VirtualNumberAdapter adapter;
    final int position;
    final SwitchCompat forwardingSwitch;

    ForwardSwitchListener(ManageVNActivity.VirtualNumberAdapter adapter, int position, SwitchCompat forwardingSwitch){
        this.adapter = adapter;
        this.position = position;
        this.forwardingSwitch = forwardingSwitch;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
           adapter.outer.showForwardingDialog(adapter.items.get(position).get("did_id"));
            // Reverts the switch until a reload shows a target, with the listener detached so the
            // revert sends no empty forwarding request.
            forwardingSwitch.setOnCheckedChangeListener(null);
            forwardingSwitch.setChecked(false);
            forwardingSwitch.setOnCheckedChangeListener(this);
        }else{
            // Forwarding is turned off by sending an empty number. On a 0 result the task reloads
            // the list, which rebinds this switch from the new forwarded_number.
            adapter.outer.new ForwardNumberTask("", adapter.items.get(position).get("did_id")).execute();
        }

    }
}
