/*
 * Lists one number's calls. loadCalls runs at creation and on "show calls". It turns fromDate into
 * milliseconds and asks CallHistoryRequester. CallHistoryReply keeps the calls of this number up
 * to toDate and hands them to onCallHistoryLoaded, which fills the list and shows no_calls when
 * nothing is left. The date fields are package-visible; loadCalls only reads fromDate and toDate.
 */
package com.elvalio.itelmobiledialer.did;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dialer_lite.ringbery.R;
import com.elvalio.api.fileApi.callback.StringCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.api.CallHistoryRequester;

/**
 * A number's calls (extra "didnumber") between a chosen from and to date; with no from date, all
 * of them. The dates are picked in DatePickerDialogs whose listeners reject a from after a to.
 */
public class DidCallHistoryActivity extends AppCompatActivity implements CallHistoryConsumer, View.OnClickListener {
    long fromMillis;
    long toMillis;
    /**
     * Each is a "yyyy-MM-dd" string or null, and null leaves that side unbounded.
     */
    String fromDate;
    String toDate;
    TextView fromTimeView;
    TextView toTimeView;
    private String didNumber;
    private ListView callList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_did_call_history);
        // The reply's filter calls equals on this value. Without the extra it throws inside its
        // try, and the reply is handled as a failure.
        didNumber = getIntent().getStringExtra("didnumber");
        ((TextView) findViewById(R.id.did_number)).setText(didNumber);
        fromTimeView = findViewById(R.id.from_time);
        toTimeView = findViewById(R.id.to_time);
        callList = findViewById(R.id.call_list);
        fromTimeView.setOnClickListener(this);
        toTimeView.setOnClickListener(this);
        findViewById(R.id.show_calls).setOnClickListener(this);
        // Nothing is picked yet, so the first load asks from 0 with no to date: every call of the
        // number.
        loadCalls();
    }

    @Override
    public void onClick(View view) {
        // Both dialogs open on today's date, whatever was picked before.
        Calendar now = Calendar.getInstance();
        if (view == fromTimeView) {
            new DatePickerDialog(this, new DidFromDateListener(this), now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        } else if (view == toTimeView) {
            new DatePickerDialog(this, new DidToDateListener(this), now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // Apart from the two date views, show_calls is the only view given this listener, so
            // this branch reloads.
            loadCalls();
        }
    }

    /** "yyyy-MM-dd", the date part of a call's connect time. */
    String formatDate(Calendar calendar) {
        // Locale.US keeps ASCII digits with zero padding, so the result compares as a string
        // against the first ten characters of a connect time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    CharSequence highlightDate(String date) {
        Spannable spannable = new SpannableString(date);
        // The span covers the whole string, from 0 to its length.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#d45600")), 0, date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Asks from the accepted from date (start of day) on; the to date is applied to the reply. */
    private void loadCalls() {
        // 0 is the epoch, so an absent or unparsable from date sets no lower bound.
        // SimpleDateFormat parses in the default time zone, so the bound is local midnight.
        long from = 0;
        if (fromDate != null) {
            try {
                from = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fromDate).getTime();
            } catch (Exception e) {
                from = 0;
            }
        }
        // The reply copies toDate now, so a date picked while a request is running applies only to
        // the next load.
        CallHistoryRequester.fetchCallHistory(from, new CallHistoryReply(this, didNumber, toDate));
    }

    @Override
    public void onCallHistoryLoaded(ArrayList<CallHistoryEntry> didCallList) {
        // A new adapter replaces the old one on each load, so results are never appended.
        callList.setAdapter(new DidCallHistoryAdapter(didCallList, this));
        findViewById(R.id.no_calls).setVisibility(didCallList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the reply's "calls" and keeps those of the number up to the end of the to date.
     */
    private static class CallHistoryReply implements StringCallback {
        /**
         * A static class holding the activity directly, so the reply works on whatever activity
         * instance started the request.
         */
        private final DidCallHistoryActivity activity;
        private final String didNumber;
        private final String toDate;

        CallHistoryReply(DidCallHistoryActivity activity, String didNumber, String toDate) {
            this.activity = activity;
            this.didNumber = didNumber;
            this.toDate = toDate;
        }

        @Override
        public void onSuccess(String response) {
            ArrayList<CallHistoryEntry> calls = new ArrayList<>();
            try {
                JsonObject json = new JsonParser().parse(response).getAsJsonObject();
                // Gson fills CallHistoryEntry by field name, so the JSON keys must be connectTime,
                // amount, duration, fromNumber and toNumber. With no "calls" key, the result is
                // null and the loop throws, which becomes a failure.
                ArrayList<CallHistoryEntry> all = new Gson().fromJson(json.get("calls"),
                        new TypeToken<ArrayList<CallHistoryEntry>>() { }.getType());
                for (CallHistoryEntry call : all) {
                    // A call counts when the number is on either side.
                    boolean ofNumber = didNumber.equals(call.getFromNumber()) || didNumber.equals(call.getToNumber());
                    // Comparing the "yyyy-MM-dd" prefix includes the whole to day: a call at
                    // 23:59:59 on that day has a prefix equal to toDate (compareTo 0) and is kept,
                    // while one on the next day compares above and is dropped. A connect time
                    // shorter than ten characters throws, and the whole reply fails.
                    if (ofNumber && (toDate == null || call.getConnectTime().substring(0, 10).compareTo(toDate) <= 0)) {
                        calls.add(call);
                    }
                }
            } catch (Exception e) {
                // On any parse error the raw response is shown as the toast text, and the list is
                // emptied.
                onFailure(response);
                return;
            }
            activity.onCallHistoryLoaded(calls);
        }

        @Override
        public void onFailure(String error) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            // An empty list so the no_calls view shows after a failure too.
            activity.onCallHistoryLoaded(new ArrayList<CallHistoryEntry>());
        }
    }
}
