/*
 * Sets the fragment's dialogShowing flag to false whenever the dialog is dismissed, by any button
 * or by cancelling.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class DismissResetListener implements DialogInterface.OnDismissListener {
    final DidSettingsFragment fragment;

    DismissResetListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.fragment.dialogShowing = false;
    }
}
