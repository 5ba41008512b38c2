/*
 * Closes the dialog when a button is pressed. The dismissal then fires the dialog's dismiss
 * listener, which in confirmUnsubscribe clears the fragment's dialogShowing flag.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener
{
    final DidSettingsFragment owner;

    DismissOnClickListener(DidSettingsFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
