/*
 * Sends a do-not-disturb update for the fragment's current DID each time the user flips its
 * switch.
 */
package com.elvalio.itelmobiledialer.did;

import android.util.Log;

class DndCheckListener implements SwitchButton.OnCheckedChangeListener {
    private final GlobalNumberSettingsFragment fragment;

    DndCheckListener(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        Log.d(fragment.logTag, "onCheckedChanged: " + isChecked);
        // Only the second argument differs between the two cases: 0 when turned on and 1 when
        // turned off; onDndStatusLoaded likewise shows status "0" as on.
        if (isChecked) {
            // Enable DND
            new DndUpdateTask(7, 0, fragment.getActivity(), fragment, fragment.did.getDidID(), true).execute();
        } else {
            // Disable DND
            new DndUpdateTask(7, 1, fragment.getActivity(), fragment, fragment.did.getDidID(), true).execute();
        }
    }
}
