package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Shows the date-of-birth picker from the date field, as the picker button does.
 */
class ProfileActivityDateFieldListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivityDateFieldListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        // Tapping the field itself opens the picker, the same call the button makes.
        activity.showDatePickerDialog();
    }
}
