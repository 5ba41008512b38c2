/*
 * Handles the 'From' date picker. It stores the chosen day in the activity's fromMillis and
 * fromDate fields and shows the highlighted date in its from-date view.
 */
package com.elvalio.itelmobiledialer.did;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

class DidFromDateListener implements DatePickerDialog.OnDateSetListener {

    final DidCallHistoryActivity activity;

    DidFromDateListener(DidCallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int
            dayOfMonth) {

        // Midnight at the start of the picked day in the default time zone; both DatePicker and
        // GregorianCalendar number months from 0.
        Calendar calendar = new GregorianCalendar(year, monthOfYear,
                dayOfMonth);
        long fromMillis = calendar.getTimeInMillis();

        // A toMillis of 0 means no 'To' date is set yet; a start after it is refused with a toast
        // and the old values stay, while the same day passes.
        if (activity.toMillis != 0 && (fromMillis > activity.toMillis)) {
            Toast.makeText(activity, "Please select a valid 'From Date'", Toast.LENGTH_SHORT).show();
            return;
        }

        activity.fromMillis = fromMillis;
        activity.fromDate = (activity.formatDate(calendar));
        activity.fromTimeView.setText(activity.highlightDate(activity.fromDate));
    }

}
