/*
 * Button handler for an alert dialog that dismisses whichever dialog reports the click, for every
 * button index passed as which.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(FirstProfileFragment profileFragment) {
        this.owner = profileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final FirstProfileFragment owner;
}
