/*
 * Click handler for the picker button that opens the fragment's date-of-birth picker, the same
 * call a date field click makes.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class FirstProfileDatePickerButtonListener implements View.OnClickListener {

    FirstProfileDatePickerButtonListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showDateOfBirthPicker();
    }
    final FirstProfileFragment owner;
}
