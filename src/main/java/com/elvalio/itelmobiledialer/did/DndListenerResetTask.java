/*
 * Runnable that reattaches the fragment's do-not-disturb listener; onDndUpdateFailed posts it
 * after flipping the switch back.
 */
package com.elvalio.itelmobiledialer.did;

class DndListenerResetTask implements Runnable {
    private final GlobalNumberSettingsFragment fragment;

    DndListenerResetTask(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.doNotDisturbSwitch.setOnCheckedChangeListener(fragment.doNotDisturbListener);
    }
}
