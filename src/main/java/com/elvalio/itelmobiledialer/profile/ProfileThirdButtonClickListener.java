package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Shows the date-of-birth picker, the same as the second listener.
 */
class ProfileThirdButtonClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileThirdButtonClickListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.showDatePickerDialog();
    }
}
