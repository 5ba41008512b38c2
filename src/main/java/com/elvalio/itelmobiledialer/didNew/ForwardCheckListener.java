/*
 * Logs each change of a compound button's checked state, then either opens the fragment's
 * forwarding settings when it becomes checked or asks the fragment to confirm disabling forwarding
 * when it becomes unchecked.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.util.Log;
import android.widget.CompoundButton;

class ForwardCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DidSettingsFragment fragment;

    ForwardCheckListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        Log.d(this.fragment.logTag, "onCheckedChanged: " + isChecked);
        if (isChecked) {
            this.fragment.openForwardingSettings();
        } else {
            // isChecked is always false on this branch.
            this.fragment.confirmDisableForwarding(isChecked);
        }
    }
}
