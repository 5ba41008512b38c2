package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens edit dialog 0.
 */
class OpenFullNameDialogListener implements View.OnClickListener {

    OpenFullNameDialogListener(ProfileFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(0);
    }

    final ProfileFragment2 owner;
}
