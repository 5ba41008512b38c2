/*
 * Runnable that reattaches the fragment's stored call-forwarding listener to its switch; the
 * fragment posts it with a delay after changing the switch in code.
 */
package com.elvalio.itelmobiledialer.did;

class CallForwardingListenerRestoreTask implements Runnable {
    private final GlobalNumberSettingsFragment fragment;

    CallForwardingListenerRestoreTask(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.callForwardingSwitch.setOnCheckedChangeListener(fragment.callForwardingListener);
    }
}
