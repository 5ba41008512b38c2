/*
 * Check-change listener that only writes the new checked state to the debug log under the
 * fragment's logTag and changes no state.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.util.Log;
import android.widget.CompoundButton;

class LogCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DidSettingsFragment fragment;

    LogCheckListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        Log.d(this.fragment.logTag, "onCheckedChanged: " + isChecked);
    }
}
