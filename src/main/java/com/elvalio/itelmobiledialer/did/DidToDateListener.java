/*
 * Handles the 'To' date picker in the same way as the 'From' listener. It stores the chosen day in
 * the activity's toMillis and toDate fields and shows it in the to-date view.
 */
package com.elvalio.itelmobiledialer.did;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

class DidToDateListener implements DatePickerDialog.OnDateSetListener {

    final DidCallHistoryActivity activity;

    DidToDateListener(DidCallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int
            dayOfMonth) {

        Calendar calendar = new GregorianCalendar(year, monthOfYear,
                dayOfMonth);
        long toMillis = calendar.getTimeInMillis();

        // A fromMillis of 0 means no start is set; an end before the start is refused with a toast
        // and the old values stay, while the same day is accepted.
        if (activity.fromMillis != 0 && (activity.fromMillis > toMillis)) {
            Toast.makeText(activity, "Please select a valid 'To Date'", Toast.LENGTH_SHORT).show();
            return;
        }

        activity.toMillis = toMillis;
        activity.toDate = (activity.formatDate(calendar));
        activity.toTimeView.setText(activity.highlightDate(activity.toDate));
    }
}
