/*
 * Clicking the date-of-birth text field opens the fragment's date picker, as the picker button
 * also does.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class FirstProfileDateFieldListener implements View.OnClickListener {

    FirstProfileDateFieldListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showDateOfBirthPicker();
    }

    final FirstProfileFragment owner;
}
