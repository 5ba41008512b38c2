/*
 * Tests the DID screens under Robolectric against the StubServer shared instance, which every test
 * resets so that account 0 starts from its seeded numbers. Each test builds an activity directly,
 * or from the intent the previous screen started, and then drives clicks, switches and dialog
 * buttons. Server replies arrive asynchronously, so waitFor pumps the main looper until the
 * expected state shows up in the views or in the server's account data. SIPProvider.balance is a
 * static that the purchase checks read, and tearDown zeroes it so a balance set in one test never
 * carries into the next.
 */
package com.elvalio.itelmobiledialer.didNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(HttpClientTestRunner.class)
@Config(application = SignedUpApplication.class)
public class DidNewTest {

    /**
     * One server instance is shared by every test; the reset in setUp undoes releases, purchases
     * and forwarding changes made by earlier tests.
     */
    private StubServer server;
    private StubServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        server.reset();
        // The first seeded account; assertions compare its numbers list and forwardedNumber with
        // what the screens show.
        account = server.data.accounts.get(0);
    }

    @After
    public void tearDown() {
        // The balance is static, so without this reset a value set by a purchase test would carry
        // over into the next test.
        SIPProvider.balance = 0;
    }

    /**
     * Polls up to 2000 rounds; each advances the looper clock by 20 ms so posted callbacks run and
     * sleeps 10 ms of real time so HTTP threads can answer, giving at least 20 s of real time. The
     * final assert turns a timeout into a failure instead of letting the test go on with stale
     * state.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Dialog latestDialog() {
        // Returns whichever dialog was shown last in the process, so callers must read it right
        // after the action that opens it.
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // This works only for dialogs whose layout has the framework's android.R.id.message view.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Casts to the androidx AlertDialog, so a dialog of another class would throw here; the idle
     * runs the work the click handler posts.
     */
    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear search over the account's numbers that returns null when the id is absent, which is
     * how the tests check a release or a purchase.
     */
    private static StubServer.Did owned(StubServer.Account account, String id) {
        for (StubServer.Did did : account.numbers) {
            if (did.id.equals(id)) {
                return did;
            }
        }
        return null;
    }

    /**
     * Only the id and the forwarded number vary; the other constructor arguments are fixed, and
     * the tests read the number and the expiry from the screen.
     */
    private static DID did(String id, String forwarded) {
        return new DID(id, "12", "442071230001", forwarded, "15-01-2027 10:30:00");
    }

    /**
     * The DID travels as the "did" extra; setup runs the activity through resume before the looper
     * is advanced past the listener delay.
     */
    private static Activity settings(DID did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DIDNumberSettingsActivity.class);
        intent.putExtra("did", did);
        Activity activity = Robolectric.buildActivity(DIDNumberSettingsActivity.class, intent).setup().get();
        // the switches get their listeners 500 ms after the screen is filled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Casts to SwitchCompat, so these ids must be SwitchCompat views in the layout.
     */
    private static boolean checked(Activity activity, int id) {
        return ((androidx.appcompat.widget.SwitchCompat) activity.findViewById(id)).isChecked();
    }

    /** The forwarding screen as the settings start it, returning the number typed in. */
    private static void forwardTo(Activity settings, String number) {
        // Takes the next activity started for result, so it must run right after the switch turns
        // forwarding on, before anything else starts an activity. The forwarding screen is built
        // from that same intent, and receiveResult then hands its result to the settings activity,
        // whose onActivityResult applies it.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(101755, started.requestCode);
        assertEquals(ForwardingNumberSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity forwarding = Robolectric.buildActivity(ForwardingNumberSettingsActivity.class, started.intent).setup().get();
        ((EditText) forwarding.findViewById(R.id.forwarding_number)).setText(number);
        forwarding.findViewById(R.id.save_button).performClick();
        assertTrue(forwarding.isFinishing());
        shadowOf(settings).receiveResult(started.intent, shadowOf(forwarding).getResultCode(), shadowOf(forwarding).getResultIntent());
    }

    /** RootActivity → the list from the server; row, add and back; a released number leaves. */
    @Test
    public void numbersListOpensSettingsAndPurchaseAndDropsAReleasedNumber() throws Exception {
        RootActivity root = Robolectric.setupActivity(RootActivity.class);
        ViewGroup entries = root.findViewById(R.id.entries);
        // Clicks every entry whose label matches; there is no break, so a duplicate label would
        // start a second activity.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((Button) entries.getChildAt(i)).getText().toString().equals(root.getString(R.string.entry_did_new))) {
                entries.getChildAt(i).performClick();
            }
        }
        Intent listIntent = shadowOf(root).getNextStartedActivity();
        assertEquals(FragDidActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(FragDidActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.did_list);
        // The account is seeded with two numbers, and the list fills only once the server's reply
        // has been handled.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        DID second = (DID) rows.getAdapter().getItem(1);
        assertEquals("12125550101", second.getDidNumber());
        // A null convertView makes the adapter inflate a new row; the row shows the number with
        // "+" added, so 12125550101 appears as +12125550101.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("+12125550101", ((TextView) row.findViewById(R.id.did_number)).getText().toString());

        list.findViewById(R.id.add_did).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(28488, add.requestCode);
        assertEquals(AddNewDIDActivity.class.getName(), add.intent.getComponent().getClassName());

        // Clicking the row built for position 1 opens settings for that DID, whose id the extra
        // carries as 502.
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(259385, open.requestCode);
        assertEquals("502", ((DID) open.intent.getSerializableExtra("did")).getDidID());

        // release: confirmation → (2,4) → RESULT_OK with the id, screen closes
        Activity settings = Robolectric.buildActivity(DIDNumberSettingsActivity.class, open.intent).setup().get();
        // iv_cancel opens the release confirmation, and the positive button sends the release.
        settings.findViewById(R.id.iv_cancel).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The released id comes back as the result intent's data, which the list uses to know
        // which row to drop.
        assertEquals("502", shadowOf(settings).getResultIntent().getData().toString());
        assertNull(owned(account, "502"));
        // Hands the result to the list, which then drops the row, leaving 501 as the only entry.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("501", ((DID) rows.getAdapter().getItem(0)).getDidID());

        list.findViewById(R.id.back_button).performClick();
        assertTrue(list.isFinishing());
    }

    /** Forwarding off (confirmation → the app), on (another number), and the in-app switch. */
    @Test
    public void numberSettingsTurnForwardingOffAndOnAndReceiveInTheApp() throws Exception {
        // The DID starts out forwarded to another number, so the forwarding switch begins checked.
        Activity settings = settings(did("501", "8801711000009"));
        assertEquals("442071230001", text(settings, R.id.did_number));
        assertEquals("Exp 15 Jan,2027", text(settings, R.id.expire_in));
        // The stored number has no "+"; the label adds one.
        assertEquals("+8801711000009", text(settings, R.id.forwarder_number));
        assertTrue(checked(settings, R.id.call_forwarding_switch));

        ((androidx.appcompat.widget.SwitchCompat) settings.findViewById(R.id.call_forwarding_switch)).setChecked(false);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> account.username.equals(owned(account, "501").forwardedNumber)
                && settings.getString(R.string.call_forwarding_disabled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.in_app_forwarding), text(settings, R.id.forwarder_number));
        assertFalse(checked(settings, R.id.call_forwarding_switch));
        assertTrue(checked(settings, R.id.swCallReceivesInApp));

        // Before each later toggle the test again lets 600 ms pass, as settings() does after
        // launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((androidx.appcompat.widget.SwitchCompat) settings.findViewById(R.id.call_forwarding_switch)).setChecked(true);
        // The typed value has spaces and a leading "+", yet the server receives only the digits
        // 442071239999, and the label shows them with "+" restored.
        forwardTo(settings, "+44 20 7123 9999");
        waitFor(() -> "442071239999".equals(owned(account, "501").forwardedNumber)
                && settings.getString(R.string.call_forwarding_enabled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+442071239999", text(settings, R.id.forwarder_number));
        assertTrue(checked(settings, R.id.call_forwarding_switch));
        assertFalse(checked(settings, R.id.swCallReceivesInApp));

        // the in-app switch: on routes calls to the app, off clears the forwarding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((androidx.appcompat.widget.SwitchCompat) settings.findViewById(R.id.swCallReceivesInApp)).setChecked(true);
        // Turning in-app on stores the username as the forwarded number and turns the forwarding
        // switch off.
        waitFor(() -> account.username.equals(owned(account, "501").forwardedNumber)
                && !checked(settings, R.id.call_forwarding_switch));
        assertEquals(settings.getString(R.string.in_app_forwarding), text(settings, R.id.forwarder_number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((androidx.appcompat.widget.SwitchCompat) settings.findViewById(R.id.swCallReceivesInApp)).setChecked(false);
        // Turning in-app off leaves an empty forwarded number, and the label then reads
        // do_not_disturb_enabled.
        waitFor(() -> "".equals(owned(account, "501").forwardedNumber)
                && settings.getString(R.string.do_not_disturb_enabled).equals(text(settings, R.id.forwarder_number)));
    }

    /** Opened without a DID, the settings close; the list, recreated, keeps one list fragment. */
    @Test
    public void settingsWithoutADidCloseAndTheListIsNotAddedTwice() {
        // Without a "did" extra, the settings activity finishes during setup.
        assertTrue(Robolectric.buildActivity(DIDNumberSettingsActivity.class).setup().get().isFinishing());
        ActivityController<FragDidActivity> list = Robolectric.buildActivity(FragDidActivity.class).setup();
        list.recreate();
        // After recreate, the framework fragment manager must still hold exactly one
        // DidListFragment.
        assertEquals(1, list.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof DidListFragment).count());
    }

    /** The forwarding label rules: none or the username without "+" = in the app; "+" added. */
    @Test
    public void forwardingLabelFollowsTheRules() throws Exception {
        String inApp = RuntimeEnvironment.getApplication().getString(R.string.in_app_forwarding);
        // An empty forwarded number counts as in the app, with the forwarding switch off.
        Activity none = settings(did("501", ""));
        assertEquals(inApp, text(none, R.id.forwarder_number));
        assertFalse(checked(none, R.id.call_forwarding_switch));
        // The username without "+" also counts as in the app and sets the in-app switch.
        Activity own = settings(did("501", account.username));
        assertEquals(inApp, text(own, R.id.forwarder_number));
        assertFalse(checked(own, R.id.call_forwarding_switch));
        assertTrue(checked(own, R.id.swCallReceivesInApp));
        // With "+" in front, the username is treated as another number: it is shown verbatim and
        // forwarding is on.
        Activity ownPlus = settings(did("501", "+" + account.username));
        assertEquals("+" + account.username, text(ownPlus, R.id.forwarder_number));
        assertTrue(checked(ownPlus, R.id.call_forwarding_switch));
        // Any other number is shown with "+" added, so 4412 appears as +4412.
        Activity other = settings(did("501", "4412"));
        assertEquals("+4412", text(other, R.id.forwarder_number));
        assertTrue(checked(other, R.id.call_forwarding_switch));
    }

    /** A forwarding the server refuses (not the user's number) turns the switch back; so does a cancel. */
    @Test
    public void refusedForwardingRevertsTheSwitch() throws Exception {
        // Id 999 is not one of the account's numbers, so the server refuses the forwarding; the
        // switch drops back, the disabled toast shows and the label returns to in-app.
        Activity settings = settings(did("999", ""));
        androidx.appcompat.widget.SwitchCompat forwarding = settings.findViewById(R.id.call_forwarding_switch);
        forwarding.setChecked(true);
        forwardTo(settings, "4412345");
        waitFor(() -> !forwarding.isChecked()
                && settings.getString(R.string.call_forwarding_disabled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.in_app_forwarding), text(settings, R.id.forwarder_number));

        // switching off, then "Cancel" in the confirmation, leaves forwarding on
        Activity on = settings(did("501", "8801711000009"));
        androidx.appcompat.widget.SwitchCompat onSwitch = on.findViewById(R.id.call_forwarding_switch);
        onSwitch.setChecked(false);
        // The negative button sends nothing, so the switch stays checked and the server keeps the
        // old number.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(onSwitch.isChecked());
        assertEquals("8801711000009", owned(account, "501").forwardedNumber);
    }

    /**
     * Waits until the fragment's statesAvailable holds three entries before any test picks a
     * country.
     */
    private static Activity selection() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(AddNewDIDActivity.class).setup().get();
        DidSelectionFragment fragment = fragment(activity);
        waitFor(() -> fragment.statesAvailable.size() == 3);
        return activity;
    }

    private static DidSelectionFragment fragment(Activity activity) {
        // Reads from the framework fragment manager, not the support one.
        return (DidSelectionFragment) activity.getFragmentManager().findFragmentById(R.id.did_container);
    }

    /** Country → state → city → the city's numbers; a paid purchase returns RESULT_OK. */
    @Test
    public void chooseCountryStateCityAndBuyANumber() throws Exception {
        Activity activity = selection();
        DidSelectionFragment fragment = fragment(activity);
        // Picking GB shows both the state and city rows; the first state is England, its two
        // numbers span two cities.
        fragment.countryPicker.setCountryForNameCode("GB");
        waitFor(() -> activity.findViewById(R.id.ll_city).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_states).getVisibility());
        assertEquals("England", fragment.stateNames.get(0));
        assertEquals(2, fragment.dids.size());
        assertEquals("[London, Manchester]", fragment.cityNames.toString());

        ((Spinner) activity.findViewById(R.id.city_spinner)).setSelection(1);
        waitFor(() -> fragment.dids.size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_city).getVisibility());
        DID manchester = fragment.dids.get(0);
        assertEquals("441611230004", manchester.getDidNumber());
        assertEquals("2.75", manchester.getRate());

        // Both the app's static balance and the server account get 5, which covers the 2.75 rate,
        // so both checks pass.
        SIPProvider.balance = 5;
        server.credit(account.username, 5, "test credit");
        ListView rows = activity.findViewById(R.id.did_list);
        rows.getAdapter().getView(0, null, rows).performClick();
        // A row click opens a confirmation, and its positive button sends the purchase; the
        // activity then finishes with RESULT_OK and the server lists the new number 604.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(owned(account, "604"));
    }

    /** Countries with states show them; one without goes straight to its numbers (none here). */
    @Test
    public void countryWithoutStatesLoadsItsNumbers() throws Exception {
        Activity activity = selection();
        DidSelectionFragment fragment = fragment(activity);
        // US has two states, with one number loaded.
        fragment.countryPicker.setCountryForNameCode("US");
        waitFor(() -> fragment.stateNames.size() == 2 && fragment.dids.size() == 1);
        assertEquals("12125550105", fragment.dids.get(0).getDidNumber());

        // DE loads no numbers and hides the state row; no_did then explains why in a dialog.
        fragment.countryPicker.setCountryForNameCode("DE");
        waitFor(() -> fragment.dids.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_states).getVisibility());
        activity.findViewById(R.id.no_did).performClick();
        assertEquals(activity.getString(R.string.no_did_country), message(latestDialog()));
    }

    /** A purchase needs balance: the app's check first, then the server's; offline, nothing is sent. */
    @Test
    public void purchaseNeedsBalanceAndNetwork() throws Exception {
        Activity activity = selection();
        DidSelectionFragment fragment = fragment(activity);
        // BD has one number, which every purchase attempt below uses.
        fragment.countryPicker.setCountryForNameCode("BD");
        waitFor(() -> fragment.dids.size() == 1);
        ListView rows = activity.findViewById(R.id.did_list);

        // balance 0: the error, no confirmation, nothing sent
        rows.getAdapter().getView(0, null, rows).performClick();
        assertTrue(fragment.insufficientBalance);
        Dialog error = latestDialog();
        assertEquals(activity.getString(R.string.insufficient_balance), message(error));
        press(error, DialogInterface.BUTTON_POSITIVE);
        // While insufficientBalance is set, no_did shows the same balance message.
        activity.findViewById(R.id.no_did).performClick();
        assertEquals(activity.getString(R.string.insufficient_balance), message(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // the app thinks it can pay, the server's account can't: refused, nothing bought
        SIPProvider.balance = 10;
        rows.getAdapter().getView(0, null, rows).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.getString(R.string.did_request_failed).equals(
                message(latestDialog())));
        assertFalse(activity.isFinishing());
        assertEquals(2, account.numbers.size());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // offline: the network error dialog, nothing sent
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, confirming shows the no-connection dialog and sends nothing, so
        // the count stays at 2.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        rows.getAdapter().getView(0, null, rows).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, account.numbers.size());
    }
}
