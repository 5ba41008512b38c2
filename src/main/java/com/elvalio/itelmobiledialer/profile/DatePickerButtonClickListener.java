package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the date picker from its button, as the date of birth field does.
 */
class DatePickerButtonClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    DatePickerButtonClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This is the same action as the date of birth field.
        fragment.showDatePicker();
    }
}
