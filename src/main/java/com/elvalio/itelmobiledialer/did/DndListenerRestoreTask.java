/*
 * Runnable that reattaches the fragment's do-not-disturb listener; onDndStatusLoaded posts it
 * after setting the switch from the loaded status.
 */
package com.elvalio.itelmobiledialer.did;

class DndListenerRestoreTask implements Runnable {
    private final GlobalNumberSettingsFragment fragment;

    DndListenerRestoreTask(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.doNotDisturbSwitch.setOnCheckedChangeListener(fragment.doNotDisturbListener);
    }
}
