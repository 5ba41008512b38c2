/*
 * Dialog button handler that sets the forwarding switch back to checked, has the fragment schedule
 * a state update, then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class RevertToggleListener implements DialogInterface.OnClickListener {
    final DidSettingsFragment fragment;

    RevertToggleListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Detaching first keeps setChecked(true) from calling the switch's check-change listener.
        this.fragment.forwardingSwitch.setOnCheckedChangeListener(null);
        this.fragment.forwardingSwitch.setChecked(true);
        this.fragment.scheduleStateUpdate();
        dialogInterface.dismiss();
    }
}
