/*
 * Click handler that passes any click on its view to the profile activity's
 * openImageSourceChooser.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class ProfileButtonClickListener implements View.OnClickListener{
    final ProfileActivity activity;

    ProfileButtonClickListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.openImageSourceChooser();
    }
}
