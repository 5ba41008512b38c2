/*
 * Checks GlobalNumberSettingsFragment inside RootActivity against the shared stub server: what it
 * shows for a given forwarded number, turning forwarding on through its dialog and off again, the
 * DND switch, and releasing the number. setUp resets the server and starts RootActivity;
 * openFromEntry reaches the fragment through the activity's entry button, while open builds one
 * from a DID argument without waiting for the server. await pumps the main looper and its clock
 * until a condition holds, either on the screen or on the server's stored state read through
 * serverNumber. The tests run under HttpClientTestRunner, which loads org.apache.http classes from
 * the class path.
 */
package com.elvalio.itelmobiledialer.did;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.didNew.DID;
import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;
import com.elvalio.itelmobiledialer.util.CountryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(HttpClientTestRunner.class)
@Config(application = SignedUpApplication.class)
public class GlobalNumberSettingsFragmentTest {

    /**
     * The account whose numbers serverNumber reads; as a forwarded number, the fragment shows it
     * as in-app forwarding.
     */
    private static final String USER = "8801711000001";
    private StubServer server;
    private RootActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        // Reset so forwarding, DND and release changes from earlier tests are undone on the shared
        // server.
        server.reset();
        activity = Robolectric.setupActivity(RootActivity.class);
    }

    /** Idles the main looper (and its clock, for the 0.5 s listener restores) until done. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            // Each round advances the clock 600 ms, past the 0.5 s listener restore, then sleeps
            // 25 ms for background requests; it gives up after 800 rounds, about 20 s of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private StubServer.Did serverNumber(String id) {
        // Reads the server's live list for USER; the result is null once the number is gone, which
        // the release test waits for.
        for (StubServer.Did did : server.account(USER).numbers) {
            if (did.id.equals(id)) {
                return did;
            }
        }
        return null;
    }

    private GlobalNumberSettingsFragment current() {
        // Null until a fragment is in the container; a fragment of another class there would fail
        // the cast.
        return (GlobalNumberSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the settings through RootActivity's entry and waits for the DND state to load. */
    private GlobalNumberSettingsFragment openFromEntry() throws InterruptedException {
        LinearLayout entries = activity.findViewById(R.id.entries);
        // Clicks each entry whose text matches; every child is cast to Button.
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(activity.getString(R.string.entry_number_settings))) {
                entry.performClick();
            }
        }
        // Waits until DND loads as checked, the state the server data gives this number.
        await("the settings", () -> current() != null && current().doNotDisturbSwitch.isChecked());
        return current();
    }

    private GlobalNumberSettingsFragment open(String forwardedNumber) {
        Bundle arguments = new Bundle();
        // Only the forwarded number differs between the calls in these tests.
        arguments.putSerializable("did", new DID("502", "14", "12125550101", forwardedNumber, "02-02-2027"));
        GlobalNumberSettingsFragment fragment = new GlobalNumberSettingsFragment();
        fragment.setArguments(arguments);
        activity.showFragment(fragment);
        // Idle so the fragment's view is created and filled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static String text(GlobalNumberSettingsFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entryOpensTheLastNumberWithItsForwardingAndDndFromTheServer() throws Exception {
        GlobalNumberSettingsFragment fragment = openFromEntry();
        assertEquals("12125550101", text(fragment, R.id.did_number));
        assertFalse(fragment.callForwardingSwitch.isChecked());
        assertEquals("", text(fragment, R.id.forwarder_number));
        assertTrue(fragment.doNotDisturbSwitch.isChecked());
    }

    @Test
    public void forwardingLabelAndSwitchFollowTheNumberForm() {
        // Worked cases: USER shows "In App Forwarding" with the switch off; "+" + USER turns it on
        // and is shown as given; 447700900123 turns it on and gains a leading +; an empty number
        // leaves it off.
        GlobalNumberSettingsFragment inApp = open(USER);
        assertFalse(inApp.callForwardingSwitch.isChecked());
        assertEquals("In App Forwarding", text(inApp, R.id.forwarder_number));
        GlobalNumberSettingsFragment ownWithPlus = open("+" + USER);
        assertTrue(ownWithPlus.callForwardingSwitch.isChecked());
        assertEquals("+" + USER, text(ownWithPlus, R.id.forwarder_number));
        GlobalNumberSettingsFragment otherWithoutPlus = open("447700900123");
        assertTrue(otherWithoutPlus.callForwardingSwitch.isChecked());
        assertEquals("+447700900123", text(otherWithoutPlus, R.id.forwarder_number));
        GlobalNumberSettingsFragment none = open("");
        assertFalse(none.callForwardingSwitch.isChecked());
    }

    @Test
    public void forwardingIsTurnedOnThroughTheDialogAndOffBackToTheApp() throws Exception {
        GlobalNumberSettingsFragment fragment = openFromEntry();
        fragment.callForwardingSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The forwarding dialog is found by its empty tag.
        ForwardingNumberDialogFragment dialog = (ForwardingNumberDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        View dialogView = dialog.getView();
        // OK with no number shows a toast and keeps the dialog open.
        dialogView.findViewById(R.id.ok_btn).performClick();
        assertEquals("Number cannot be empty", ShadowToast.getTextOfLatestToast());

        dialogView.findViewById(R.id.country_layout).performClick();
        // The country picker is started for a result; Robolectric only records that, so the test
        // launches CountrySelectionActivity itself with the same intent and hands its result back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CountrySelectionActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CountrySelectionActivity.class, pick.intent).setup().get();
        ListView countries = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The position comes from CountryUtils, so the test does not depend on where the country
        // sits in the list.
        shadowOf(countries).performItemClick(CountryUtils.getCountryIndex("United Kingdom"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+44", ((TextView) dialogView.findViewById(R.id.country_code)).getText().toString());

        ((EditText) dialogView.findViewById(R.id.number)).setText("07700900123");
        // With +44 chosen, "07700900123" is stored on the server as "+447700900123", without the
        // leading 0.
        dialogView.findViewById(R.id.ok_btn).performClick();
        await("forwarding on", () -> "+447700900123".equals(serverNumber("502").forwardedNumber)
                && "Call Forwarding Enabled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment.callForwardingSwitch.isChecked());
        assertEquals("+447700900123", text(fragment, R.id.forwarder_number));
        // the reply may have come in at the end of the last wait: the listener is back 0.5 s later
        await("the listener back", () -> true);

        fragment.callForwardingSwitch.performClick();
        // Clicking the checked switch asks for confirmation; the negative button leaves forwarding
        // on.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fragment.callForwardingSwitch.isChecked());
        // Waits for the listener to be restored before the next click.
        await("the listener back", () -> true);
        fragment.callForwardingSwitch.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Turning forwarding off stores USER as the forwarded number, which the fragment shows as
        // "In App Forwarding".
        await("forwarding off", () -> USER.equals(serverNumber("502").forwardedNumber)
                && "Call Forwarding Disabled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fragment.callForwardingSwitch.isChecked());
        assertEquals("In App Forwarding", text(fragment, R.id.forwarder_number));
    }

    @Test
    public void dndToggleIsSentToTheServer() throws Exception {
        GlobalNumberSettingsFragment fragment = openFromEntry();
        // DND starts checked; the click sends the change, and the server's acceptCalls becomes
        // true.
        fragment.doNotDisturbSwitch.performClick();
        await("DND off", () -> serverNumber("502").acceptCalls
                && "'Do not Disturb' disabled ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fragment.doNotDisturbSwitch.isChecked());
    }

    @Test
    public void releaseRemovesTheNumberAndAFailedDndUpdateRevertsTheSwitch() throws Exception {
        GlobalNumberSettingsFragment fragment = openFromEntry();
        // cancel asks for confirmation; the positive button releases the number on the server.
        fragment.getView().findViewById(R.id.cancel).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await("the release", () -> serverNumber("502") == null);
        // One number is left for USER after the release.
        assertEquals(1, server.account(USER).numbers.size());

        // The released number is no longer the user's: the server refuses its DND update.
        fragment.doNotDisturbSwitch.performClick();
        await("the failure", () -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused update the switch is checked again.
        assertTrue(fragment.doNotDisturbSwitch.isChecked());
    }
}
