/*
 * Reacts to the accept-calls switch on a managed number's row. While that row's forwarding switch
 * is on, it sends the number's accept status to the server through the activity's ForwardingTask.
 * Otherwise it shows a warning and turns the accept switch back off.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

class AcceptCallsSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ManageVNActivity.VirtualNumberAdapter adapter;
    final int position;
    final SwitchCompat forwardingSwitch;
    final SwitchCompat acceptSwitch;

    AcceptCallsSwitchListener(ManageVNActivity.VirtualNumberAdapter adapter, SwitchCompat forwardingSwitch, SwitchCompat acceptSwitch, int position){
        this.adapter = adapter;
        this.forwardingSwitch = forwardingSwitch;
        this.acceptSwitch = acceptSwitch;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(forwardingSwitch.isChecked()){
            if(acceptSwitch.isChecked()){
                // The flag is "1" when the accept switch is now on and "0" when it is off. The
                // did_id comes from the adapter's list at the position captured when the row was
                // bound.
                adapter.outer.new ForwardingTask(adapter.items.get(position).get("did_id"), "1").execute();
            }else{
                adapter.outer.new ForwardingTask(adapter.items.get(position).get("did_id"), "0").execute();
            }
        }else{

            Toast.makeText(adapter.outer, "Please enable Call Forwarding First.", Toast.LENGTH_LONG).show();
            acceptSwitch.setChecked(false);
        }

    }
}
