/*
 * Runnable that toggles a SwitchButton once if it reports that it is not yet initialized, and
 * otherwise does nothing.
 */
package com.elvalio.itelmobiledialer.did;

class SwitchButtonSyncTask implements Runnable {
    private final SwitchButton switchButton;

    SwitchButtonSyncTask(SwitchButton switchButton) {
        this.switchButton = switchButton;
    }

    @Override
    public void run() {
        if (!switchButton.isInitialized()) {
            switchButton.toggle();
        }
    }
}
