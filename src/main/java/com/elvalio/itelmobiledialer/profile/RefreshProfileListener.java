package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the date of birth picker.
 */
class RefreshProfileListener implements View.OnClickListener {

    RefreshProfileListener(ProfileFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showDateOfBirthPicker();
    }

    final ProfileFragment2 owner;
}
