/*
 * Drives ManageVNActivity and BuyVirtualNumbersActivity under Robolectric as a user would,
 * entering each through RootActivity's buttons while the shared StubServer answers their requests.
 * Loads and updates finish on other threads, so tests wait with await, which alternates running
 * the paused main looper with sleeping. A reload is detected when the list gets a new adapter
 * object. Tests that change the stub's data check both the screen and the stub's Account or Did
 * afterwards. Tests that change the account's password reset the server in finally.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.database.DataHelper;
import app.database.Subscriber;
import stubserver.StubServer;

@RunWith(HttpClientTestRunner.class)
@Config(application = SignedUpApplication.class)
public class VirtualNumberScreensTest {

    private StubServer server;
    private StubServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        server.reset();
        account = server.data.accounts.get(0);
        // currency is a static field of SIPProvider; clearing it keeps a value set in one test
        // from reaching the next.
        SIPProvider.currency = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 10 ms looper time plus a 10 ms real sleep, about 20 seconds in all.
        // Idling runs main-thread callbacks posted by the screens, and the sleep gives their
        // worker threads time to run.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more so that running out of rounds fails the test rather than returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** Opens a screen through its RootActivity entry. */
    private static <T extends Activity> T openFromRoot(int label, Class<T> type) {
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        LinearLayout entries = root.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            // Compares against the label's string resource, so the entry is found by its shown
            // text.
            if (entry.getText().toString().equals(root.getString(label))) {
                entry.performClick();
            }
        }
        // Robolectric only records the click's startActivity; the recorded Intent is then used to
        // build the screen.
        return start(shadowOf(root).getNextStartedActivity(), type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity with that Intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView asks the adapter for a new row built from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for the list's reload (its adapter is replaced) and returns the row. */
    private static View reloadedRow(ListView list, ListAdapter before, int position) throws Exception {
        // Compared by identity, relying on the screen setting a new adapter on each reload rather
        // than changing the old one.
        await(() -> list.getAdapter() != before);
        return row(list, position);
    }

    private ManageVNActivity openMyNumbers() throws Exception {
        ManageVNActivity activity = openFromRoot(R.string.entry_my_numbers, ManageVNActivity.class);
        ListView list = activity.findViewById(R.id.vnList);
        // A non-null adapter marks the end of the first load.
        await(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void myNumbersListsTheNumbersWithForwardingAndExpiry() throws Exception {
        ManageVNActivity activity = openMyNumbers();
        ListView list = activity.findViewById(R.id.vnList);
        ListView numbers = activity.findViewById(R.id.vnNumberList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, numbers.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("+442071230001", text(first, R.id.vnNumber));
        assertEquals("+8801711000009", text(first, R.id.forwardedNumber));
        // The stub's exp_date 15-01-2027 10:30:00 is shown in this form, without the time.
        assertEquals("Exp: Jan 15, 2027", text(first, R.id.expDate));
        assertTrue(((SwitchCompat) first.findViewById(R.id.switch_forwarding)).isChecked());
        assertTrue(((SwitchCompat) first.findViewById(R.id.switch_accept_calls)).isChecked());
        View second = list.getAdapter().getView(1, first, list); // the first row's view, reused
        assertEquals(activity.getString(R.string.not_set_yet), text(second, R.id.forwardedNumber));
        // The second number has no forwarding number and has accept-calls off; the reused view
        // must show both, not the first row's values.
        assertFalse(((SwitchCompat) second.findViewById(R.id.switch_accept_calls)).isChecked());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing sent for the first number
        // vnNumberList lists the same two numbers; its second row is the second number.
        assertEquals("+12125550101", text(row(numbers, 1), R.id.vnNumber));
    }

    @Test
    public void aFailedLoadSaysSoAndDoesNotOpenTheBuyScreen() throws Exception {
        SIPProvider.getInstance().billingUrl = "https://localhost:1/billing/"; // no server there
        ManageVNActivity activity = openFromRoot(R.string.entry_my_numbers, ManageVNActivity.class);
        // The progress dialog closing marks that the failed load has ended.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error Occured!", ShadowToast.getTextOfLatestToast());
        // The screen stays open, unlike with the empty list in the next test.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoNumbersTheBuyScreenOpensAndWithNoCountrySaysSo() throws Exception {
        account.numbers.clear();
        server.data.numbersForSale.clear();
        ManageVNActivity activity = openFromRoot(R.string.entry_my_numbers, ManageVNActivity.class);
        // With no numbers, the screen finishes itself and starts the buy screen.
        await(activity::isFinishing);
        BuyVirtualNumbersActivity buy = start(shadowOf(activity).getNextStartedActivity(), BuyVirtualNumbersActivity.class);
        // With nothing for sale, the buy screen shows noCountryFound.
        await(() -> buy.findViewById(R.id.noCountryFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void forwardingItsSwitchAndTheAcceptCallsSwitchUpdateTheNumber() throws Exception {
        ManageVNActivity activity = openMyNumbers();
        ListView list = activity.findViewById(R.id.vnList);
        StubServer.Did did = account.numbers.get(1);
        // 502 is the second number, the one with no forwarding yet.
        assertEquals("502", did.id);

        // The adapter before the change, so reloadedRow can detect the reload.
        ListAdapter before = list.getAdapter();
        row(list, 1).findViewById(R.id.forwardCallButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forward_number)).setText("+44 (20) 555");
        server.issueNonce(account.username); // the screen's nonce is stale: 106, new nonce, retry
        dialog.findViewById(R.id.confirm).performClick();
        View row = reloadedRow(list, before, 1);
        // The typed "+44 (20) 555" is stored as the digits 4420555 and shown with a leading +.
        assertEquals("4420555", did.forwardedNumber);
        assertEquals("+4420555", text(row, R.id.forwardedNumber));
        // With a number set, the row shows forwarding on.
        assertTrue(((SwitchCompat) row.findViewById(R.id.switch_forwarding)).isChecked());

        before = list.getAdapter();
        ((SwitchCompat) row.findViewById(R.id.switch_accept_calls)).setChecked(true);
        // Checking accept-calls while forwarding is on sends the change; the stub's Did holds it
        // after the reload.
        row = reloadedRow(list, before, 1);
        assertTrue(did.acceptCalls);
        assertTrue(((SwitchCompat) row.findViewById(R.id.switch_accept_calls)).isChecked());

        before = list.getAdapter();
        ((SwitchCompat) row.findViewById(R.id.switch_forwarding)).setChecked(false);
        row = reloadedRow(list, before, 1);
        // Turning forwarding off clears the stored number to an empty string, and the row shows
        // not_set_yet.
        assertEquals("", did.forwardedNumber);
        assertEquals(activity.getString(R.string.not_set_yet), text(row, R.id.forwardedNumber));

        // accept-calls only while forwarding is on
        SwitchCompat accept = row.findViewById(R.id.switch_accept_calls);
        accept.setChecked(true);
        assertEquals("Please enable Call Forwarding First.", ShadowToast.getTextOfLatestToast());
        // The switch goes back to unchecked right away; no reload is awaited here.
        assertFalse(accept.isChecked());
    }

    @Test
    public void releasingANumberTakesItOffTheList() throws Exception {
        ManageVNActivity activity = openMyNumbers();
        ListView numbers = activity.findViewById(R.id.vnNumberList);
        ListAdapter before = numbers.getAdapter();
        // Releases the first number through its row's unsubscribe button, whose confirm dialog
        // names the number.
        row(numbers, 0).findViewById(R.id.unsubscribe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+442071230001", text(dialog.getWindow().getDecorView(), R.id.dialog_content));
        server.issueNonce(account.username); // stale nonce: the release retries with a new one
        dialog.findViewById(R.id.ok_button).performClick();
        // After the reload, the second number moves up to position 0.
        View row = reloadedRow(numbers, before, 0);
        assertEquals(1, numbers.getAdapter().getCount());
        assertEquals("+12125550101", text(row, R.id.vnNumber));
        // The stub dropped the number as well.
        assertEquals(1, account.numbers.size());
    }

    @Test
    public void releaseAndForwardingRefusedOnEveryTryEndWithAnError() throws Exception {
        ManageVNActivity activity = openMyNumbers();
        account.password = "changed elsewhere"; // each request, each retry's too, is answered 106
        try {
            row(activity.findViewById(R.id.vnNumberList), 0).findViewById(R.id.unsubscribe).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
            // The release attempt ends in the first toast, and only then is forwarding tried, so
            // each failure can be counted by toasts.
            await(() -> ShadowToast.shownToastCount() == 1);
            row(activity.findViewById(R.id.vnList), 1).findViewById(R.id.forwardCallButton).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.forward_number)).setText("4420555");
            dialog.findViewById(R.id.confirm).performClick();
            await(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Error Occured!", ShadowToast.getTextOfLatestToast());
            // The refused release left both numbers with the stub.
            assertEquals(2, account.numbers.size());
        } finally {
            server.reset(); // the next test's start reads the account's password
        }
    }

    @Test
    public void buyScreenRefusedOnEveryTrySaysNoCountry() throws Exception {
        account.password = "changed elsewhere"; // each request, each retry's too, is answered 106
        try {
            BuyVirtualNumbersActivity activity = openFromRoot(R.string.entry_buy_numbers, BuyVirtualNumbersActivity.class);
            // Refused on every try, the screen ends up showing noCountryFound.
            await(() -> activity.findViewById(R.id.noCountryFound).getVisibility() == View.VISIBLE);
        } finally {
            server.reset(); // the next test's start reads the account's password
        }
    }

    private static View firstForSale(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder for position 0 directly, so the row can be read without the
        // RecyclerView laying out; view type 0 is assumed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static void buyFirstNumber(RecyclerView list) {
        firstForSale(list).findViewById(R.id.buy).performClick();
        // Confirms the purchase in the dialog that the buy button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void buyingIsRefusedWithoutBalanceAndSucceedsAfterACredit() throws Exception {
        BuyVirtualNumbersActivity activity = openFromRoot(R.string.entry_buy_numbers, BuyVirtualNumbersActivity.class);
        Spinner countries = activity.findViewById(R.id.countryList);
        await(() -> countries.getAdapter() != null);
        // Bangladesh is at position 0 and United States at position 2.
        assertEquals(3, countries.getAdapter().getCount());
        assertEquals("Bangladesh", countries.getAdapter().getItem(0));
        assertEquals("United States", countries.getAdapter().getItem(2));

        RecyclerView list = activity.findViewById(R.id.vnList);
        // The list first loads for the spinner's first entry.
        await(() -> list.getAdapter() != null && text(firstForSale(list), R.id.did).equals("+88029660001"));

        server.issueNonce(account.username); // the screen's nonce is stale: 106, new nonce, retry
        countries.setSelection(2);
        // Selecting United States reloads the list with its two numbers; the wait passes only once
        // the new first row shows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && text(firstForSale(list), R.id.did).equals("+12125550105"));
        assertEquals("2.50 USD/Month", text(firstForSale(list), R.id.didRate));

        buyFirstNumber(list);
        // Without balance the purchase fails, and the account still has two numbers.
        await(() -> "DID Purchase Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, account.numbers.size());

        server.credit(account.username, 5, "test credit");
        buyFirstNumber(list);
        String bought = activity.getString(R.string.did_purchase_successfull);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && bought.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The credit of 5 less the 2.50 monthly rate leaves 2.5.
        assertEquals(2.5, account.balance, 0.001);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's click handler, which finishes the screen and starts
        // ManageVNActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        ManageVNActivity manage = start(shadowOf(activity).getNextStartedActivity(), ManageVNActivity.class);
        ListView numbers = manage.findViewById(R.id.vnNumberList);
        await(() -> numbers.getAdapter() != null);
        // The bought number is listed third, after the two the account already had.
        assertEquals(3, numbers.getAdapter().getCount());
        assertEquals("+12125550105", text(row(numbers, 2), R.id.vnNumber));
    }

    @Test
    public void bothScreensRefreshTheirBadgeOnSplashIntent() throws Exception {
        ManageVNActivity manage = openMyNumbers();
        BuyVirtualNumbersActivity buy = openFromRoot(R.string.entry_buy_numbers, BuyVirtualNumbersActivity.class);
        // Before any message, the badge is hidden on both screens.
        assertEquals(View.GONE, manage.findViewById(R.id.notification).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.notification).getVisibility());

        Subscriber message = new Subscriber();
        message.name = "+15550001";
        message.imageHash = "call-1";
        message.lookupKey = "hello";
        message.status = 1;
        // A stored message row for the badge to count once the screens refresh on the
        // splash_intent broadcast below.
        DataHelper.getInstance(manage).insertMessage(message);
        LocalBroadcastManager.getInstance(manage).sendBroadcast(new Intent("splash_intent"));
        // Both screens are still alive, so the one broadcast reaches each; idling delivers it on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.notification).getVisibility());
        assertEquals("1", text(manage.getWindow().getDecorView(), R.id.notification));
        // Both badges show the count 1 for the single message.
        assertEquals("1", text(buy.getWindow().getDecorView(), R.id.notification));
    }
}
