package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the date picker from the date of birth field.
 */
class DateOfBirthFieldClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    DateOfBirthFieldClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This is the same action as the picker button, so both open one picker.
        fragment.showDatePicker();
    }
}
