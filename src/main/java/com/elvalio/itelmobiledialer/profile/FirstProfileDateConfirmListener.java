/*
 * Confirm button of the date-of-birth picker. It reads the picked day from the fragment's picker,
 * stores it in the fragment as yyyy-MM-dd text and shows it in the field, then hides the dialog
 * and moves focus to the email field.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class FirstProfileDateConfirmListener implements View.OnClickListener {


    FirstProfileDateConfirmListener(FirstProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int year = owner.datePicker.getYear();
        int month = owner.datePicker.getMonth();
        int day = owner.datePicker.getDayOfMonth();

        Calendar calendar = Calendar.getInstance();
        // The picker's month and Calendar's month are both zero-based, so picking 17 May passes
        // month 4 and is formatted as "...-05-17".
        calendar.set(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        owner.selectedDate = formatter.format(calendar.getTime());

        System.out.println("selected_date = " + owner.selectedDate);
        owner.dateOfBirthField.setText(owner.selectedDate);
        owner.dateOfBirthDialog.hide();
        owner.emailField.requestFocus();
    }
    final FirstProfileFragment owner;
}
