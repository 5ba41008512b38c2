/*
 * Dismisses whichever dialog reports the click, ignoring the button index in which, so one
 * instance can serve any dialog button.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ProfileFragment fragment;

    DialogDismissListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
