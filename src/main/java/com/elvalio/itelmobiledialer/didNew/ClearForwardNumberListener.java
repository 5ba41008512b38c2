/*
 * Dialog button handler that sends an update for the fragment's current DID with its forwarding
 * destination set to the fragment's username, or to an empty string when clearNumber is true, then
 * dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class ClearForwardNumberListener implements DialogInterface.OnClickListener {
    final boolean clearNumber;
    final DidSettingsFragment fragment;

    ClearForwardNumberListener(DidSettingsFragment didSettingsFragment, boolean clearNumber) {
        this.fragment = didSettingsFragment;
        this.clearNumber = clearNumber;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String destinationNumber = this.fragment.username;
        if (this.clearNumber) {
            destinationNumber = "";
        }
        // The DID is rebuilt from the fragment's did with only the destination replaced, and the
        // fragment itself receives the task's callbacks.
        new DidRequestTask(2, 3, new DID(this.fragment.did.getDidID(), this.fragment.did.getDidOwner(), this.fragment.did.getDidNumber(), destinationNumber, this.fragment.did.getExpireDate(), this.fragment.did.getExpireAfterInSec()), this.fragment.getActivity(), this.fragment).execute();
        dialogInterface.dismiss();
    }
}
