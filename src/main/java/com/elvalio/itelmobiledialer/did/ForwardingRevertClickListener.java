/*
 * Handles No in the disable-forwarding alert by turning the switch back on without triggering its
 * listener, then reattaching the listener after a delay.
 */
package com.elvalio.itelmobiledialer.did;

import android.content.DialogInterface;

class ForwardingRevertClickListener implements DialogInterface.OnClickListener {
    private final GlobalNumberSettingsFragment fragment;

    ForwardingRevertClickListener(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.callForwardingSwitch.setOnCheckedChangeListener(null);
        fragment.callForwardingSwitch.setChecked(true);
        fragment.restoreForwardingSwitchDelayed();
    }
}
