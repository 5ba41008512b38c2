/*
 * Dialog button handler that asks the fragment to unsubscribe a DID and then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class DeleteDidListener implements DialogInterface.OnClickListener {
    final DID did;
    final DidSettingsFragment fragment;

    DeleteDidListener(DidSettingsFragment didSettingsFragment, DID did) {
        this.fragment = didSettingsFragment;
        this.did = did;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Uses the DID captured at construction, not the fragment's current did field.
        this.fragment.requestUnsubscribe(this.did);
        dialogInterface.dismiss();
    }
}
