package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens edit dialog 2.
 */
class OpenStateDialogListener implements View.OnClickListener {

    OpenStateDialogListener(ProfileFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(2);
    }

    final ProfileFragment2 owner;
}
