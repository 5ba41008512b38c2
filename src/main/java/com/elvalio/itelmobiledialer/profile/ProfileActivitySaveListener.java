/*
 * Click handler that passes any click on its view to the profile activity's saveProfile method.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class ProfileActivitySaveListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivitySaveListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.saveProfile();
    }
}
