/*
 * Clears the settings fragment's dialogShowing flag whenever the dialog closes. After that,
 * confirmUnsubscribe and confirmDisableForwarding can show a new dialog.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener
{
    final DidSettingsFragment owner;

    DialogDismissListener(DidSettingsFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        this.owner.dialogShowing = false;
    }
}
