/*
 * Runnable that sets the fragment's forwardingSwitchListener back on forwardingSwitch. Both fields
 * are read when run() executes, not at construction.
 */
package com.elvalio.itelmobiledialer.didNew;

class RestoreToggleListener implements Runnable {
    final DidSettingsFragment fragment;

    RestoreToggleListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void run() {
        this.fragment.forwardingSwitch.setOnCheckedChangeListener(this.fragment.forwardingSwitchListener);
    }
}
