/*
 * Reacts to the user flipping the call-forwarding switch on the settings fragment: turning it on
 * opens the forwarding-number dialog, and turning it off asks whether to disable forwarding.
 */
package com.elvalio.itelmobiledialer.did;

import android.util.Log;

class CallForwardingCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final GlobalNumberSettingsFragment fragment;

    CallForwardingCheckListener(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        Log.d(fragment.logTag, "onCheckedChanged: " + isChecked);
        if (isChecked) {
            fragment.showForwardingNumberDialog();
        } else {
            fragment.showDisableForwardingDialog();
        }
    }
}
