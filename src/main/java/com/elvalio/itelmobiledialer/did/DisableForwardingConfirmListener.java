package com.elvalio.itelmobiledialer.did;

import com.elvalio.itelmobiledialer.didNew.DID;
import android.content.DialogInterface;

/**
 * Disabling forwarding sends the user's own username as the forwarded number.
 */
class DisableForwardingConfirmListener implements DialogInterface.OnClickListener {
    private final GlobalNumberSettingsFragment fragment;

    DisableForwardingConfirmListener(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // refreshForwardingState treats a username without "+" as in-app forwarding, shown with
        // the switch off.
        DID updated = new DID(fragment.did.getDidID(), fragment.did.getDidOwner(), fragment.did.getDidNumber(), fragment.username, fragment.did.getExpireDate());
        new DidListTask(2, 3, updated, fragment.b(), fragment).execute();
    }
}
