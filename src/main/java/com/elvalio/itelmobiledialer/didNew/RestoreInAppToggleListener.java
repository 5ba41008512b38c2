/*
 * Runnable that sets the fragment's inAppSwitchListener back on inAppSwitch. Both fields are read
 * when run() executes, not at construction.
 */
package com.elvalio.itelmobiledialer.didNew;

class RestoreInAppToggleListener implements Runnable {
    final DidSettingsFragment fragment;

    RestoreInAppToggleListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void run() {
        this.fragment.inAppSwitch.setOnCheckedChangeListener(this.fragment.inAppSwitchListener);
    }
}
