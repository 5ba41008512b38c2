package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens edit dialog 1.
 */
class OpenEmailDialogListener implements View.OnClickListener {

    OpenEmailDialogListener(ProfileFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(1);
    }

    final ProfileFragment2 owner;
}
