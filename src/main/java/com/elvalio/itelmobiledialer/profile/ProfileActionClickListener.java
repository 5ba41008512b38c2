package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Forwards any click on the view it is attached to into the fragment's profile submission.
 */
class ProfileActionClickListener implements View.OnClickListener{
    final ProfileFragment2 activity;
    ProfileActionClickListener(ProfileFragment2 activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.submitProfile();
    }
}
