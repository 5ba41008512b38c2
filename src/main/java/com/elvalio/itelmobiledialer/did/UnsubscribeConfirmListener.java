/*
 * Handles Yes in the unsubscribe alert by asking the fragment to unsubscribe the DID that was
 * captured when the alert was built.
 */
package com.elvalio.itelmobiledialer.did;

import com.elvalio.itelmobiledialer.didNew.DID;
import android.content.DialogInterface;

class UnsubscribeConfirmListener implements DialogInterface.OnClickListener {
    private final GlobalNumberSettingsFragment fragment;
    private final DID did;

    UnsubscribeConfirmListener(GlobalNumberSettingsFragment fragment, DID did) {
        this.fragment = fragment;
        this.did = did;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestUnsubscribe(did);
    }
}
