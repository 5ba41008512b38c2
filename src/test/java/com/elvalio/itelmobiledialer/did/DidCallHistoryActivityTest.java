/*
 * Checks DidCallHistoryActivity's call list for number 12125550101 against the shared stub server:
 * row contents and date headers, a call whose connect time cannot be read, and date-range
 * validation. setUp resets the server, launches the activity with the number as its extra and
 * keeps the list view; awaitCalls waits for the adapter a reply installs, and pickDate sets a date
 * through the activity's DatePickerDialog. The range test passes the earlier adapter to awaitCalls
 * so it waits for the reply to its own request, not the first one.
 */
package com.elvalio.itelmobiledialer.did;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.SignedUpApplication;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedUpApplication.class)
public class DidCallHistoryActivityTest {

    private DidCallHistoryActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Reset first so changes other tests made on the shared server do not show up in this
        // list.
        StubServer.shared().reset();
        Intent intent = new Intent().putExtra("didnumber", "12125550101");
        activity = Robolectric.buildActivity(DidCallHistoryActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.call_list);
    }

    /**
     * Returns once the list holds a non-null adapter other than previous; gives up after 800
     * rounds of 25 ms, about 20 s.
     */
    private ListAdapter awaitCalls(ListAdapter previous) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null && list.getAdapter() != previous) {
                return list.getAdapter();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no call history reply");
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Months are zero-based as in DatePickerDialog: (2024, 2, 7) shows as 2024-03-07.
     */
    private void pickDate(TextView view, int year, int month, int day) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the date listener's check, label update and any toast run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheNumbersCallsNewestFirstWithDateHeaders() throws Exception {
        ListAdapter adapter = awaitCalls(null);
        // Three calls, newest first.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("8801911000111", text(row, R.id.contact_name));
        assertEquals("$0.12", text(row, R.id.cost));
        assertEquals("1m 0s", text(row, R.id.duration));
        // Time is shown in 12-hour form with lowercase am/pm and zero-padded fields.
        assertEquals("08:15pm", text(row, R.id.connect_time));
        assertEquals("07 Mar 2024", text(row, R.id.date_header));
        assertNotNull(((ImageView) row.findViewById(R.id.contact_image)).getDrawable());
        View second = adapter.getView(1, null, list);
        assertEquals("05 Mar 2024", text(second, R.id.date_header));
        assertEquals("2m 5s", text(second, R.id.duration));
        View third = adapter.getView(2, null, list);
        // The third row shows no date header, unlike the first two.
        assertEquals(View.GONE, third.findViewById(R.id.date_header).getVisibility());
        assertEquals("8801911000222", text(third, R.id.contact_name));
        assertEquals("45s", text(third, R.id.duration));
        assertEquals("09:30am", text(third, R.id.connect_time));
    }

    @Test
    public void aCallWithAnUnreadableTimeIsStillShown() throws Exception {
        ArrayList<CallHistoryEntry> calls = new ArrayList<>();
        // Gson's fromJson accepts the single quotes and unquoted names; connectTime is empty, so
        // only the time is unreadable.
        calls.add(new Gson().fromJson("{fromNumber:'8801911000111',toNumber:'12125550101',connectTime:'',duration:'5'}", CallHistoryEntry.class));
        // The adapter is built directly, without the server; the duration "5" still renders as
        // "5s".
        assertEquals("5s", text(new DidCallHistoryAdapter(calls, activity).getView(0, null, list), R.id.duration));
    }

    @Test
    public void fromAfterToIsRejectedAndTheRangeLimitsTheList() throws Exception {
        ListAdapter first = awaitCalls(null);
        // To is 7 Mar, so a From of 9 Mar falls after it: the pick is rejected and From's label
        // goes back to the placeholder string.
        pickDate(activity.toTimeView, 2024, 2, 7);
        assertEquals("2024-03-07", activity.toTimeView.getText().toString());
        pickDate(activity.fromTimeView, 2024, 2, 9);
        assertEquals("Please select a valid 'From Date'", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.did_from_date), activity.fromTimeView.getText().toString());
        // the rejected From date does not count
        pickDate(activity.toTimeView, 2024, 2, 8);
        assertEquals("2024-03-08", activity.toTimeView.getText().toString());
        // From 6 Mar to 8 Mar is a valid range and is kept.
        pickDate(activity.fromTimeView, 2024, 2, 6);
        assertEquals("2024-03-06", activity.fromTimeView.getText().toString());
        // show_calls sends a ranged request; awaitCalls(first) skips the adapter already on
        // screen.
        activity.findViewById(R.id.show_calls).performClick();
        ListAdapter ranged = awaitCalls(first);
        // Only the 07 Mar call lies between 6 and 8 March.
        assertEquals(1, ranged.getCount());
        assertEquals("07 Mar 2024", text(ranged.getView(0, null, list), R.id.date_header));
        // To 5 Mar falls before From 6 Mar, so it is rejected and To keeps 2024-03-08.
        pickDate(activity.toTimeView, 2024, 2, 5);
        assertEquals("Please select a valid 'To Date'", ShadowToast.getTextOfLatestToast());
        assertEquals("2024-03-08", activity.toTimeView.getText().toString());
    }
}
