package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Triggers saving the profile on click.
 */
class ProfileFourthButtonClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileFourthButtonClickListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.saveProfile();
    }
}
