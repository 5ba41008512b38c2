/*
 * On confirm, reads the activity's date picker, stores the date as yyyy-MM-dd in selectedDate and
 * the date-of-birth field, hides the picker dialog and moves focus to the email field.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class ProfileActivityDateConfirmListener implements View.OnClickListener{
    final ProfileActivity activity;

    ProfileActivityDateConfirmListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
            // retreve data
            int day = activity.datePicker.getDayOfMonth();
            // The month from getMonth is zero-based, as Calendar.set expects, so it needs no
            // adjustment. For example, 15 March 2000 reads as day 15, month 2, year 2000 and
            // formats as 2000-03-15.
            int month = activity.datePicker.getMonth();
            int year = activity.datePicker.getYear();

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            activity.selectedDate = ft.format(calendar.getTime());
            System.out.println("selected_date = " + activity.selectedDate);
            activity.dobField.setText(activity.selectedDate);
            activity.datePickerDialog.hide();

            // Set focus on the next field in line
            activity.emailField.requestFocus();
    }
}
