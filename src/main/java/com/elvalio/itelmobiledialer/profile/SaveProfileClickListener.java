/*
 * Forwards a click on the attached view to the fragment's saveProfile and does no work of its own.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Saves the profile.
 */
class SaveProfileClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    SaveProfileClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveProfile();
    }
}
