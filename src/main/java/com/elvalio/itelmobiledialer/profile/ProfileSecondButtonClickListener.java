package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Shows the date-of-birth picker; it does the same as the third listener.
 */
class ProfileSecondButtonClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileSecondButtonClickListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        activity.showDatePickerDialog();
    }
}
