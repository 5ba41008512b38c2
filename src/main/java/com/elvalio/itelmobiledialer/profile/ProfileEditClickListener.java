/*
 * Forwards a click on the attached view to the fragment's openImageChooser and does no work of its
 * own.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class ProfileEditClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ProfileEditClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openImageChooser();
    }
}
