package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Despite the name, this opens the date picker.
 */
class SaveClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    SaveClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showDatePicker();
    }
}
