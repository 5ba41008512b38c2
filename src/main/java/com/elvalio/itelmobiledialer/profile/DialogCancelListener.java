/*
 * Closes the dialog it was built with when the attached view is clicked, leaving the fragment and
 * any entered text untouched.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final ProfileFragment fragment;
    final Dialog dialog;

    DialogCancelListener(ProfileFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
