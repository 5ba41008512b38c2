/*
 * Drives the profile pages hosted by RootActivity, and ProfileActivity on its own, against the
 * StubServer shared instance. setUp resets the server, starts RootActivity and writes account 0's
 * credentials into the "MobileDialer" preferences that the pages read. The "profile_completed"
 * flag decides which page opens: tests set it for ProfileFragment and leave it unset to get
 * FirstProfileFragment. Replies come back on other threads, so waitUntil pumps the main looper.
 * Some tests replace the server's picture handler, and restoreServer puts the normal one back
 * after each test.
 */
package com.elvalio.itelmobiledialer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DataHelper;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.HttpClientTestRunner;
import com.elvalio.itelmobiledialer.SignedUpApplication;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.didNew.DID;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** The profile pages as RootActivity hosts them, against the stand-in server. */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SignedUpApplication.class)
public class ProfileFragmentTest {

    private StubServer server;
    private StubServer.Account account;
    private SharedPreferences prefs;
    private RootActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        server.reset();
        account = server.data.accounts.get(0);
        activity = Robolectric.setupActivity(RootActivity.class);
        prefs = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // The preferences are cleared first so flags such as profile_completed never carry over;
        // commit writes synchronously before any page reads them.
        prefs.edit().clear().putString("username", account.username).putString("password", account.password).commit();
    }

    @After
    public void restoreServer() {
        // The server is shared, so a swapped picture handler would otherwise stay in place for
        // later tests.
        server.handle(ProfileEndpoints.PICTURE_HANDLER, ProfileEndpoints.pictureHandler(server));
    }

    /**
     * Up to 1500 rounds of idle plus a 20 ms sleep, about 30 s of real time; the final idle runs
     * whatever the last reply posted before the assert.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean toastIs(String text) {
        // Comparing on the expected text makes a missing toast simply false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps RootActivity's profile entry; waits for the server's profile, the countries and the number. */
    private Fragment openProfile() throws Exception {
        // Ready means the nationality spinner holds three countries, user_email has been stored
        // and the virtual number is shown; these arrive from separate requests.
        tapProfileEntry();
        waitUntil(() -> activity.findViewById(R.id.profile_nationality) != null
                && ((Spinner) activity.findViewById(R.id.profile_nationality)).getCount() == 3
                && !prefs.getString("user_email", "").isEmpty() && !text(R.id.profileVirtualNumber).isEmpty());
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tapProfileEntry() {
        // Unlike openProfile, this does not wait, so tests that expect a failed load can check the
        // outcome themselves.
        LinearLayout entries = activity.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            if (entry.getText().toString().equals(activity.getString(R.string.entry_profile))) {
                entry.performClick();
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The idle lets a dialog that the click opens appear before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The edit dialog a button opens: types into its field and taps "edit". */
    private void editInDialog(int button, int field, String value) {
        // Relies on the clicked button having opened the latest dialog.
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.edit).performClick();
    }

    private void changePassword(String newPassword) throws Exception {
        // Clearing the toasts means the wait below only sees the toast from this attempt.
        ShadowToast.reset();
        editInDialog(R.id.passwordEditButton, R.id.password, newPassword);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void openShowsServerProfileCountriesAndBalance() throws Exception {
        // With profile_completed set, the entry opens ProfileFragment rather than the first-run
        // page.
        prefs.edit().putBoolean("profile_completed", true).commit();
        Fragment page = openProfile();
        assertTrue(page instanceof ProfileFragment);
        assertEquals(account.name, text(R.id.profile_full_name));
        assertEquals(account.email, text(R.id.profile_email_address));
        assertEquals(account.dateOfBirth, text(R.id.profile_date_of_birth));
        assertEquals(account.username, text(R.id.profile_username));
        Spinner nationality = activity.findViewById(R.id.profile_nationality);
        assertEquals(server.data.countries.get(2).name, nationality.getItemAtPosition(2));
        assertEquals(AppUtils.getBalanceText(), text(R.id.profileAccountBalance));
        // no number bought on this device yet: the last of the account's numbers on the server
        assertEquals(account.numbers.get(1).number, text(R.id.profileVirtualNumber));
        // else the last number bought here
        DataHelper.getInstance(activity).insertDid(new DID("7", account.username, "4420700000001", "", "2027-01-01"));
        // Popping and reopening makes the page load again and pick up the number just inserted
        // into the local database.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        openProfile();
        assertEquals("4420700000001", text(R.id.profileVirtualNumber));
    }

    @Test
    public void saveSendsPickedDateNameAndEmail() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        click(R.id.profile_activity_date_picker);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_of_birth)).updateDate(1995, 2, 5);
        picker.findViewById(R.id.date_of_birth_save).performClick();
        assertEquals("1995-03-05", text(R.id.profile_date_of_birth));
        click(R.id.profile_activity_date_picker);
        assertEquals(1995, ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_of_birth)).getYear());
        type(R.id.profile_full_name, "Alex Q. Doe");
        type(R.id.profile_email_address, "alex.q@example.org");
        click(R.id.save_profile);
        waitUntil(() -> toastIs("Profile update successful!"));
        assertEquals("Alex Q. Doe", account.name);
        assertEquals("alex.q@example.org", account.email);
        // The server receives the date as digits without dashes.
        assertEquals("19950305", account.dateOfBirth);
        assertEquals("Alex Q. Doe", prefs.getString("user_full_name", ""));
    }

    @Test
    public void saveRefusesMissingFieldsAndInvalidEmailAndKeepsTheShownDate() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        // A name of only a space counts as missing, and nothing is sent.
        type(R.id.profile_full_name, " ");
        click(R.id.save_profile);
        assertTrue(toastIs("Please insert all required Information"));
        type(R.id.profile_full_name, "Alex");
        // An address with nothing after "@" opens a dialog and leaves the server's name and email
        // unchanged.
        type(R.id.profile_email_address, "alex@");
        click(R.id.save_profile);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Alex Doe", account.name);
        assertEquals("alex@example.com", account.email);
        // a save without a picked date keeps the date the page shows
        type(R.id.profile_email_address, "alex@example.org");
        click(R.id.save_profile);
        waitUntil(() -> toastIs("Profile update successful!"));
        assertEquals("alex@example.org", account.email);
        assertEquals("19900412", account.dateOfBirth);
    }

    @Test
    public void editDialogsFillFieldsAndPasswordChangeReachesServerAndPrefs() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        // The dialog trims the surrounding spaces before filling the field.
        editInDialog(R.id.emailEditButton, R.id.emailID, " new@example.com ");
        assertEquals("new@example.com", text(R.id.profile_email_address));
        editInDialog(R.id.usernameEditButton, R.id.mobileNumber, "8801711999999");
        assertEquals("8801711999999", text(R.id.profile_username));
        changePassword("newpass9");
        assertTrue(toastIs("Password update successful!"));
        assertEquals("newpass9", account.password);
        assertEquals("newpass9", prefs.getString("password", ""));
        assertEquals("newpass9", text(R.id.profile_password));
        // the page hashes its next request with the new password
        changePassword("newpass10");
        assertTrue(toastIs("Password update successful!"));
        assertEquals("newpass10", account.password);
    }

    @Test
    public void passwordRulesAndWrongCurrentPasswordAreRefused() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        // Each pair is an attempted password and the toast that refuses it; none of them reaches
        // the server.
        String[][] refused = {
                {"", "Please enter a valid password"},
                {"ab1", "Please insert a password with minimum length of six "},
                {"1234567", "Please insert a password mix with minimum one letter "},
                {"abcdefg", "Please insert a password mix with minimum one digit "}};
        for (String[] rule : refused) {
            changePassword(rule[0]);
            assertTrue(rule[1], toastIs(rule[1]));
        }
        assertEquals("secret12", account.password);

        // the password was changed elsewhere: the page's current password is no longer the server's
        account.password = "changed1";
        changePassword("newpass9");
        assertTrue(toastIs("Sorry! Password update failed."));
        assertEquals("changed1", account.password);
        assertEquals("secret12", prefs.getString("password", ""));
    }

    @Test
    public void failedProfileFetchDoesNotShowTheLastLoadedProfile() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        activity.getSupportFragmentManager().popBackStack();
        // a server whose nonce replies say 0; the password was changed elsewhere, so the fetch is refused
        ProfileEndpoints.PictureHandler real = ProfileEndpoints.pictureHandler(server);
        // Wraps the real handler so only its reply text changes; the account password is then
        // changed so the fetch is refused.
        server.handle(ProfileEndpoints.PICTURE_HANDLER, request -> real.answer(request).replace("status=110", "status=0"));
        account.password = "changed1";
        prefs.edit().putString("user_full_name", "cached").commit();
        tapProfileEntry();
        // Waits until the page overwrites the cached name, then checks that the name field stays
        // empty.
        waitUntil(() -> !prefs.getString("user_full_name", "").equals("cached"));
        assertEquals("", text(R.id.profile_full_name));
    }

    @Test
    public void updateBroadcastStoresFieldsOrRestoresThem() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        type(R.id.profile_full_name, "Changed Name");
        click(R.id.profile_activity_date_picker);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_of_birth)).updateDate(1995, 2, 5);
        picker.findViewById(R.id.date_of_birth_save).performClick();
        // On success the page stores the name and the picked date under "fullname" and
        // "dateofbirth".
        broadcast("info_update_success");
        assertEquals("Changed Name", prefs.getString("fullname", ""));
        assertEquals("19950305", prefs.getString("dateofbirth", ""));
        type(R.id.profile_full_name, "Unsaved edit");
        // On failure the field returns to the last stored name, dropping the unsaved edit.
        broadcast("info_update_failed");
        assertEquals("Changed Name", text(R.id.profile_full_name));
    }

    private void broadcast(String status) {
        // The action and extra key are the ones the page's local receiver listens for.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")
                .putExtra("com.elvalio.itelmobiledialer.message.update_info_status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileActivityShowsAndSavesTheProfile() throws Exception {
        // ProfileActivity exposes its fields, so the test reads them directly.
        ProfileActivity page = Robolectric.setupActivity(ProfileActivity.class);
        waitUntil(() -> ((Spinner) page.findViewById(R.id.profile_nationality)).getCount() == 3
                && account.name.equals(page.fullNameField.getText().toString()));
        assertEquals(account.email, page.emailField.getText().toString());
        // without a picked date the loaded one is sent
        page.emailField.setText("alex@example.org");
        page.findViewById(R.id.save_profile).performClick();
        waitUntil(() -> toastIs("Profile update successful!"));
        assertEquals("19900412", account.dateOfBirth);
        ShadowToast.reset();
        page.findViewById(R.id.profile_activity_date_picker).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_of_birth)).updateDate(2000, 0, 15);
        picker.findViewById(R.id.date_of_birth_save).performClick();
        page.emailField.setText("alex@example.net");
        page.findViewById(R.id.save_profile).performClick();
        waitUntil(() -> toastIs("Profile update successful!"));
        assertEquals("alex@example.net", account.email);
        assertEquals("20000115", account.dateOfBirth);
    }

    @Test
    public void firstRunCompletesProfileAndSetsPassword() throws Exception {
        // No profile_completed flag, so the first-run page opens; the picture button starts a
        // chooser for result.
        Fragment page = openProfile();
        assertTrue(page instanceof FirstProfileFragment);
        click(R.id.profile_picture_chooser_button);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        type(R.id.profile_username, "Kim Lee");
        type(R.id.profile_email_address, "kim@example.com");
        type(R.id.profile_password, "start123");
        type(R.id.profile_repassword, "start124");
        // A mismatched re-typed password is refused with a toast before anything is sent.
        click(R.id.save_profile);
        assertTrue(toastIs("Re-type password to match with new password"));
        type(R.id.profile_repassword, "start123");
        click(R.id.save_profile);
        waitUntil(() -> prefs.getBoolean("profile_completed", false));
        assertEquals("Kim Lee", account.name);
        assertEquals("kim@example.com", account.email);
        assertEquals("start123", account.password);
        assertEquals("start123", prefs.getString("password", ""));
        // no date picked: the date the page shows is kept
        assertEquals("19900412", account.dateOfBirth);
    }

    @Test
    public void passwordChangeAnsweredAfterTheFirstRunPageIsLeftIsKept() throws Exception {
        // The page is popped before the password reply arrives, and the reply is still stored in
        // the preferences.
        openProfile();
        editInDialog(R.id.passwordEditButton, R.id.password, "newpass9");
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> prefs.getBoolean("profile_completed", false));
        assertEquals("newpass9", prefs.getString("password", ""));
    }

    @Test
    public void chosenPictureIsCroppedUploadedAndShownRounded() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        click(R.id.profile_picture_chooser_button);
        ShadowActivity host = shadowOf(activity);
        Intent chooser = host.getNextStartedActivityForResult().intent;
        // The chooser result is a file URI to a 300 by 200 PNG, after which the page starts the
        // cropper for result.
        host.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(300, 200))));
        Intent crop = host.getNextStartedActivityForResult().intent;
        // Setting up the cropper from that intent finishes it with RESULT_OK, and that result is
        // handed back to the page.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        host.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitUntil(() -> toastIs(activity.getString(R.string.uploading_successful)));
        assertNotNull(account.pictureHash);
        // The server's hash of the uploaded picture is also stored under "mypichash", and the
        // picture is shown as a RoundedBitmapDrawable.
        assertEquals(account.pictureHash, prefs.getString("mypichash", ""));
        ImageView shown = activity.findViewById(R.id.profile_image);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getDrawable() instanceof RoundedBitmapDrawable);
    }

    @Test
    public void uploadErrorCodesShowTheirToasts() throws Exception {
        prefs.edit().putBoolean("profile_completed", true).commit();
        openProfile();
        // An unknown username and a wrong password each map to their own error string.
        assertEquals(R.string.error_profile_invalid_user, upload("8801700000000", "secret12", null));
        assertEquals(R.string.error_profile_invalid_password, upload(account.username, "wrong123", null));
        // another device of the same user takes a new nonce between nonce and upload
        assertEquals(R.string.error_profile_invalid_nonce, upload(account.username, "secret12", body -> {
            handler.issueNonce(account.username);
            return body;
        }));
        // The remaining cases rename the nonce part, put an extra byte before the image data, or
        // cut the last 8 bytes; each must show its matching error.
        assertEquals(R.string.error_profile_insufficient_param,
                upload(account.username, "secret12", b -> b.replace("name=\"nonce\"", "name=\"other\"")));
        assertEquals(R.string.error_profile_invalid_param,
                upload(account.username, "secret12", b -> b.replace("binary\r\n\r\n", "binary\r\n\r\nX")));
        assertEquals(R.string.error_profile_internal_server_error,
                upload(account.username, "secret12", b -> b.substring(0, b.length() - 8)));
        // None of the failed uploads leaves a picture hash on the account.
        assertEquals(null, account.pictureHash);
    }

    private File picture(int width, int height) throws Exception {
        // The nanoTime suffix gives every call its own file, filled with one colour and written as
        // PNG.
        File file = new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Passes upload bodies (nonce requests excepted) through the change before the server reads them. */
    private ProfileEndpoints.PictureHandler handler;

    private void tamperUploads(UnaryOperator<String> change) {
        // ISO-8859-1 maps each byte to one char and back, so the binary image survives the string
        // edit; only bodies containing "uploadImage" are changed, and nonce requests pass through
        // untouched.
        ProfileEndpoints.PictureHandler real = handler = ProfileEndpoints.pictureHandler(server);
        server.handle(ProfileEndpoints.PICTURE_HANDLER, request -> {
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            if (body.contains("uploadImage")) {
                request.body = change.apply(body).getBytes(StandardCharsets.ISO_8859_1);
            }
            return real.answer(request);
        });
    }

    /** Uploads a picture as the given user; the id of the toast shown. */
    private int upload(String username, String password, UnaryOperator<String> tamper) throws Exception {
        // Without a change, the handler installed earlier stays in place.
        if (tamper != null) {
            tamperUploads(tamper);
        }
        ShadowToast.reset();
        // Calls ProfilePictureManager directly, skipping the chooser and the cropper, with a 120
        // by 120 PNG.
        new ProfilePictureManager(activity).uploadProfilePicture(ProfilePictureManager.profilePictureUrl,
                activity.findViewById(R.id.profile_image), username, password, picture(120, 120).getPath());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String shown = ShadowToast.getTextOfLatestToast().toString();
        // Maps the toast text back to its string id; 0 means the toast matched none of the six
        // error strings.
        for (int id : new int[]{R.string.error_profile_invalid_user, R.string.error_profile_invalid_password,
                R.string.error_profile_invalid_nonce, R.string.error_profile_insufficient_param,
                R.string.error_profile_invalid_param, R.string.error_profile_internal_server_error}) {
            if (activity.getString(id).equals(shown)) {
                return id;
            }
        }
        return 0;
    }
}
