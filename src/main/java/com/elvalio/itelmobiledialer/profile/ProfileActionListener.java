package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Submits the profile form.
 */
class ProfileActionListener implements View.OnClickListener {

    ProfileActionListener(ProfileFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.submitProfile();
    }

    final ProfileFragment2 owner;
}
