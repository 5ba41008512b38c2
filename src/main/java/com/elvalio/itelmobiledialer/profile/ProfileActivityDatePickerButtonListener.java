package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Shows the date-of-birth picker from its button, as the date field does.
 */
class ProfileActivityDatePickerButtonListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivityDatePickerButtonListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        // This is the same call the date field listener makes, so both open one picker.
        activity.showDatePickerDialog();
    }
}
