package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Despite the name, this opens the date picker too.
 */
class ConfirmClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ConfirmClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showDatePicker();
    }
}
