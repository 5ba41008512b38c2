package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Despite the name, this saves the profile.
 */
class CancelClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    CancelClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveProfile();
    }
}
