/*
 * Confirms a date from the fragment's picker dialog. It stores the date as yyyy-MM-dd text on the
 * fragment and shows it in the date of birth field. It then hides the dialog and moves focus to
 * the email field.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickerConfirmListener implements View.OnClickListener {
    final ProfileFragment fragment;

    DatePickerConfirmListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int year = fragment.datePicker.getYear();
        int month = fragment.datePicker.getMonth();
        int day = fragment.datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based, as Calendar.set expects, so year 1990, month 0, day 5
        // formats as 1990-01-05.
        calendar.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        fragment.dateOfBirthText = sdf.format(calendar.getTime());
        System.out.println("selected_date = " + fragment.dateOfBirthText);

        fragment.dobEdit.setText(fragment.dateOfBirthText);

        fragment.dateDialog.hide();
        fragment.emailEdit.requestFocus();
    }
}
