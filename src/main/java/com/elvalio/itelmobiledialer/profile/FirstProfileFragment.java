/*
 * Runs a profile screen that shows the profile stored in the "MobileDialer" preferences, refreshes
 * name, email and birth date from the billing server, lets the user pick and crop a profile
 * picture, and submits profile and password changes. Each of the three private AsyncTasks first
 * asks the server for a nonce, hashes it with the username and stored password through
 * ProfileDataHandler.md5Hex, and only then sends its real request. Saving runs UpdateProfileTask
 * and, only when it returns status 0, ChangePasswordTask, which stores the new password, marks the
 * profile complete and leaves the screen. The paused flag, set in onPause and cleared in onResume,
 * gates showProgress and dismissProgress so that progress dialogs are neither shown nor dismissed
 * while the fragment is paused. Picture selection goes through request code 100, then UCrop, then
 * an upload by ProfilePictureManager.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DataHelper;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.PasswordChecks;
import com.elvalio.itelmobiledialer.didNew.DID;
import com.elvalio.itelmobiledialer.did.DidEventListener;
import com.elvalio.itelmobiledialer.did.DidListTask;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.DeviceUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

/**
 * Fragment that also acts as the DidEventListener handed to DidListTask, so the DID lookup started
 * in onCreateView reports back through onDidListLoaded.
 */
public class FirstProfileFragment extends Fragment implements DidEventListener {

    /**
     * Saved nationality name and id, filled by loadSavedProfile from the "nationality" and
     * "nationalityid" preference keys.
     */
    String nationalityValue = "";
    String nationalityIdValue = "";

    EditText fullNameField;
    private EditText virtualNumberField;
    EditText stateField;
    EditText emailField;
    EditText usernameField;
    private EditText passwordField;
    private EditText repasswordField;
    EditText dateOfBirthField;
    Spinner nationalitySpinner;

    private Button saveButton;
    private ImageButton datePickerButton;

    /**
     * Backing list for the nationality spinner; loadSavedProfile can reset it to the single saved
     * nationality.
     */
    ArrayList<String> nationalityList;
    ArrayList<String> nationalityIds;

    private ImageView profilePictureButton;

    ImageButton emailEditButton;
    ImageButton usernameEditButton;
    ImageButton passwordEditButton;
    ImageButton rechargeButton;

    RadioButton maleRadio;
    RadioButton femaleRadio;
    RadioGroup genderGroup;

    /**
     * Working copies of the form values, filled by submitProfile and fetchProfileInfo before a
     * task reads them.
     */
    private String fullName;
    private String email;
    private String newPassword;
    private String confirmPassword;
    private String userEmail;
    /**
     * Account credentials read from preferences in onCreateView; every server request and the
     * picture upload sign with these.
     */
    private String username;
    private String password;
    private String imagePath;

    View balanceLayout;
    View virtualNumberLayout;
    View virtualNumberView;
    TextView accountBalance;

    private ProgressDialog progressDialog;
    /**
     * Starts true, so no progress dialog can be shown before the first onResume.
     */
    private boolean paused = true;
    SharedPreferences preferences;

    private File tempImageFile;
    private Uri cameraOutputUri;
    private Uri imageUri;
    /**
     * Created along with the fragment; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver dialpadReceiver = new ProfileUpdateReceiver(this);

    private ViewGroup rootView = null;
    boolean profileCompleted = false;
    String selectedDate = "";

    private ImageView unknownProfileImage;
    private ImageView profileImage;
    /**
     * Holds a trailing "?" for query-style requests such as the profile update and picture upload,
     * while profilePictureHandlerUrl below has no "?" and is used by FetchProfileTask.
     */
    private String profilePictureUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do?";
    String cropImageTag = "Crop_Image";
    public String profilePictureHandlerUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do";

    Dialog dateOfBirthDialog;
    DatePicker datePicker;

    /**
     * Edit modes passed to showEditDialog, which uses them to decide which input field of the
     * shared dialog layout stays visible.
     */
    final int editEmailType = 0;
    final int editMobileType = 1;
    final int editPasswordType = 2;


    // Set when a task ends while the page is paused, so that its dialog goes on resume.
    private boolean dismissOnResume;

    /**
     * Records whether the fragment is paused. If it is, the dialog stays up and onResume calls
     * back here later, when paused is false, so the flag resets to false and the dialog is closed.
     * Example: a task finishes while paused, so dismissOnResume becomes true; on resume paused is
     * false, the second call sets the flag to false and dismisses the dialog.
     */
    private void dismissProgress() {
        dismissOnResume = paused;
        if (paused)
            return;

        // progressDialog can be null because showProgress returns without creating one while
        // paused.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Offers one chooser that lists every installed camera app next to the gallery picker, and
     * tells each camera app to write its photo into a pre-created file.
     */
    final void launchImageChooser() {
        try {
            // If the file cannot be created, cameraOutputUri keeps whatever value it had before,
            // and the camera intents below carry that value.
            cameraOutputUri = Uri.fromFile(AppUtils.createImageFile());
        } catch (IOException e) {
            Log.e("ProfileImage", "Exception creating Image File " + e);
            e.printStackTrace();
        }

        List<Intent> cameraIntents = new ArrayList<Intent>();

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

        // Builds one explicit intent per camera activity so that each shows up as its own entry in
        // the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;

            final Intent intent = new Intent(captureIntent);
            ComponentName name = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
            intent.setComponent(name);
            intent.setPackage(packageName);

            // The camera writes its full image to this URI and may return no data intent, which
            // onActivityResult uses to tell camera results from gallery picks.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraOutputUri);

            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);


        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // The camera intents are shown as extra entries beside the gallery GET_CONTENT intent that
        // the chooser wraps.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        try {
            // Request code 100 must match the check in onActivityResult.
            startActivityForResult(chooserIntent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDestroy() {
        if (tempImageFile != null) {
            tempImageFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver only gets
        // broadcasts while the fragment is in the foreground.
        if (dialpadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
        }

        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers for the dialpad action only while resumed. The paused flag must be cleared
        // before the deferred dismissProgress call, or that call would defer again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        paused = false;
        if (dismissOnResume)
            dismissProgress();
        super.onResume();
    }

    /**
     * Sends an app-local broadcast whose "start_registration" extra is an empty string, so
     * receivers can only check whether the key is present.
     */
    private synchronized void broadcastStartRegistration() {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra("start_registration", "");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }


    /**
     * Rejects null or empty input with a toast. Otherwise it starts ChangePasswordTask with the
     * stored username, the stored current password held in the field, and the new password passed
     * in.
     */
    void submitPasswordChange(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "Please enter a valid password", Toast.LENGTH_SHORT).show();
            return;
        }
        String passwordchangeUrl = SIPProvider.getInstance().billingUrl.toString() + "api/v2/passwordApi.jsp?";

        new ChangePasswordTask(
                passwordchangeUrl,
                username,
                this.password,
                password
        ).execute();
    }

    /**
     * Checks the form in a fixed order and stops at the first rule that fails, showing a toast for
     * it or, for a malformed email, a non-cancelable alert. Only when every rule passes does it
     * start UpdateProfileTask.
     */
    final void submitProfile() {
        fullName = usernameField.getText().toString().trim();
        email = emailField.getText().toString().trim();
        newPassword = passwordField.getText().toString().trim();
        confirmPassword = repasswordField.getText().toString().trim();
        userEmail = selectedDate;

        if (fullName.length() == 0) {
            Toast.makeText(getActivity(), "Please insert a valid name ", Toast.LENGTH_LONG).show();
        } else if (email.length() == 0) {
            Toast.makeText(getActivity(), "Please insert a valid email ", Toast.LENGTH_LONG).show();
        } else if (newPassword.length() < 6 && confirmPassword.length() < 6) {
            Toast.makeText(getActivity(), "Please insert a password with minimum length of six ", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isDigitsOnly(newPassword)) {
            Toast.makeText(getActivity(), "Please insert a password mix with minimum one letter ", Toast.LENGTH_LONG).show();
        } else if (PasswordChecks.hasNoDigit(newPassword)) {
            Toast.makeText(getActivity(), "Please insert a password mix with minimum one digit ", Toast.LENGTH_LONG).show();
        } else if (!newPassword.equals(confirmPassword)) {
            Toast.makeText(getActivity(), "Re-type password to match with new password", Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(email)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false)
                    .setMessage("Invalid Email Address! Please enter a correct Email Address")
                    .setPositiveButton(getString(R.string.ok_button),
                            new DismissDialogListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The birth date is sent without dashes, so a field reading "1990-05-12" is sent as
            // "19900512".
            new UpdateProfileTask(
                    profilePictureUrl,
                    username,
                    password,
                    fullName,
                    email,
                    newPassword,
                    dateOfBirthField.getText().toString().replaceAll("-", "")
            ).execute();
        }
    }

    /**
     * Returns false for null. Otherwise the whole text must match Android's built-in email
     * pattern, not just a part of it.
     */
    public boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Returns without a dialog while paused. The dialog is indeterminate and can be closed by the
     * back key, and it replaces any reference held in progressDialog.
     */
    private void showProgress(String title) {
        if (paused)
            return;

        progressDialog = ProgressDialog.show(getActivity(), "", title, true);
        progressDialog.setCancelable(true);
    }

    /**
     * Opens a dialog with a DatePicker, preset from the current birth date field or to a default,
     * and limited to today where the device supports a maximum date. The save button is handled by
     * FirstProfileDateConfirmListener.
     */
    final void showDateOfBirthPicker() {
        dateOfBirthDialog = new Dialog(getActivity());
        dateOfBirthDialog.setTitle(R.string.date_of_birth);
        dateOfBirthDialog.setContentView(R.layout.date_of_birth_picker);
        dateOfBirthDialog.show();

        datePicker = (DatePicker) dateOfBirthDialog.findViewById(R.id.date_of_birth);
        Button dateSaveButton = (Button) dateOfBirthDialog.findViewById(R.id.date_of_birth_save);
        Date date = new Date();

        // With no usable date the picker starts at January 1st eighteen years before the current
        // year, e.g. 2007-01-01 when the current year is 2025; month 0 is January in both
        // DatePicker and Calendar.
        if (dateOfBirthField.getText().equals("")) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            int year = gregorianCalendar.get(Calendar.YEAR);
            year = year - 18;//18 years ago

            datePicker.updateDate(year, 0, 1);//Default to January 1st, 18 years ago, as there was no Date of Birth present
        } else {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                // Dashes are removed before parsing, so "1990-05-12" and "19900512" both read as
                // 12 May 1990. The picker then gets month index 4, because Calendar months count
                // from zero.
                Date dateOfBirth = dateFormat.parse(dateOfBirthField.getText().toString().replaceAll("-", ""));

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(dateOfBirth);

                int year = gregorianCalendar.get(Calendar.YEAR);
                int month = gregorianCalendar.get(Calendar.MONTH);
                int day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);

                datePicker.updateDate(year, month, day);
            } catch (Exception e) {
                //if the stored date of birth cannot be used, fall back to the default date
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                int year = gregorianCalendar.get(Calendar.YEAR);
                year = year - 18;//18 years ago

                datePicker.updateDate(year, 0, 1);//Default to January 1st, 18 years ago
            }

        }


        if (DeviceUtils.isMaxDateSupported()) {
            datePicker.setMaxDate(date.getTime());//Set maximum to today's date
        }

        dateSaveButton.setOnClickListener(new FirstProfileDateConfirmListener(this));

    }

    /**
     * Shows the cached own thumbnail, sized to 110dp square in pixels, as a rounded image, or
     * shows the placeholder when no thumbnail is cached. Any exception is only printed, so the
     * views keep their earlier state.
     */
    final void loadProfilePicture() {
        try {
            int width = AppUtils.dpToPx(110f, getActivity());
            Bitmap profileImage = ProfilePictureManager.getOwnThumbnail(getActivity(), width, width);

            if (profileImage != null) {
                this.profileImage.setVisibility(View.VISIBLE);
                this.unknownProfileImage.setVisibility(View.GONE);

                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), profileImage);
                // A corner radius at least half the larger side rounds the bitmap into a circle;
                // for a 200x200 bitmap the radius is 200.
                roundedBitmapDrawable.setCornerRadius(Math.max(profileImage.getWidth(), profileImage.getHeight()));

                this.profileImage.setImageDrawable(roundedBitmapDrawable);
            } else {
                this.profileImage.setVisibility(View.GONE);
                this.unknownProfileImage.setImageResource(R.drawable.pic_profile_unknown_person);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fills the form from preferences only; no network call. The radio buttons and nationalityList
     * must already exist, which is why onCreateView calls this after finding them.
     */
    void loadSavedProfile(boolean shouldUpdateCountryList) {

        String profileFullName = preferences.getString("fullname", "");
        String dob = preferences.getString("dateofbirth", "");
        String profileEmail = preferences.getString("emailaddress", "");
        String profileState = preferences.getString("profile_state", "");
        nationalityValue = preferences.getString("nationality", getString(R.string.country_loading));
        nationalityIdValue = preferences.getString("nationalityid", "");

        // Defaults to male when no gender has been stored.
        boolean isMale = preferences.getBoolean("MALE_GENDER", true);
        maleRadio.setChecked(isMale);
        femaleRadio.setChecked(!isMale);

        String formatedDob = "";
        if (dob.length() > 0) {
            // Formatting from and to the same pattern only checks the stored value, so "19900512"
            // stays as it is and text that cannot be parsed becomes an empty string.
            formatedDob = formatDate(dob, "yyyyMMdd", "yyyyMMdd");
        }


        fullNameField.setText(profileFullName);
        dateOfBirthField.setText(formatedDob);
        emailField.setText(profileEmail);
        // Replaces the country list with the saved nationality alone, which is the "loading" text
        // when none is stored.
        if (shouldUpdateCountryList) {
            nationalityList.clear();
            nationalityList.add(nationalityValue);
        }
        stateField.setText(profileState);

    }

    /**
     * Returns File.delete's success flag; the callers in this class ignore it.
     */
    private boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Handles two results: the chooser started with request code 100, which leads to a crop, and a
     * UCrop result if one is delivered to this fragment, which leads to an upload. Exceptions
     * anywhere are printed and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult Profile fragment");
        try {
            if (requestCode == 100) {
                System.out.println("REQUEST_CODE_IMAGE_CAPTURE_OR_SELECT");
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("ProfileImage", "On activity result");
                    boolean isCamera = false;
                    // No returned data means the camera wrote the picture to cameraOutputUri
                    if (data == null || data.getData() == null) {
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                            isCamera = true;
                        }
                    }

                    if (isCamera) {
                        imageUri = cameraOutputUri;
                    } else {
                        // For a gallery pick the pre-created camera file is deleted here. The same
                        // URI is still used below as the crop output, and UCrop writes its result
                        // there.
                        imageUri = data.getData();

                        deleteFile(FilePathResolver.getPath(getActivity(), cameraOutputUri));
                    }

                    Log.d("ProfileImage", "Image uri " + imageUri);

                    try {

                        // Crops to a square of at most 200x200 pixels. It is started from the host
                        // activity, so the UCrop result goes to that activity's onActivityResult.
                        UCrop cropper = UCrop.of(imageUri, cameraOutputUri);
                        cropper.withAspectRatio(1f, 1f);
                        cropper.withMaxResultSize(200, 200);
                        cropper.start(getActivity());

                    } catch (Exception e) {
                        Log.v("ProfileImage", "Crop File create exception: " + e.getMessage());
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), getString(R.string.error_no_image_selected), Toast.LENGTH_SHORT).show();
                    // Cancelling the chooser removes the unused file created for the camera.
                    deleteFile(FilePathResolver.getPath(getActivity(), cameraOutputUri));
                }
            }

            Activity activityInstance = getActivity();

            // Uploads the cropped file only if it exists on disk. ProfilePictureManager gets
            // profileImage so that it can update that view.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                System.out.println("RESULT_OK REQUEST_CROP");
                Uri resultUri = UCrop.getOutput(data);
                imagePath = FilePathResolver.getPath(getActivity(), resultUri);

                File file = new File(imagePath);
                if (file.exists()) {
                    new ProfilePictureManager(getActivity()).uploadProfilePicture(
                            profilePictureUrl,
                            profileImage,
                            username,
                            password,
                            imagePath);
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {
                Toast.makeText(getActivity(), "cropping error", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts a date string from one pattern to another; returns an empty string if it cannot be parsed
    String formatDate(String dateString, String fromFormat, String toFormat) {

        String formattedDate = "";
        // Null gives an empty string. A parse failure is caught and also gives an empty string.
        if (dateString == null) {
            return formattedDate;
        }

        try {
            // The source pattern is parsed with English month and day names, while the output uses
            // the device's default locale. For example "19900512" from "yyyyMMdd" to "dd/MM/yyyy"
            // gives "12/05/1990".
            DateFormat from = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
            DateFormat to = new SimpleDateFormat(toFormat);

            formattedDate = to.format(from.parse(dateString));

            Log.d("ProfileImage", "Formatted Date " + formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Public entry point that takes a UCrop result intent, resolves the cropped file's path, and
     * uploads it if the file exists. Unlike the upload in onActivityResult, it also passes the
     * placeholder view to the upload call.
     */
    public void onCropResult(Intent data) {
        System.out.println("RESULT_OK REQUEST_CROP");
        Uri resultUri = UCrop.getOutput(data);
        imagePath = FilePathResolver.getPath(getActivity(), resultUri);

        File file = new File(imagePath);
        if (file.exists()) {
            new ProfilePictureManager(getActivity()).uploadProfilePictureWithPlaceholder(
                    profilePictureUrl,
                    profileImage,
                    username,
                    password,
                    imagePath,
                    unknownProfileImage);
        }
    }

    /**
     * Builds the screen in order: it reads the preferences and credentials, wires the buttons,
     * fills the virtual number, starts the country fetch, loads the saved profile, and then starts
     * the server fetch. Views that loadSavedProfile touches are looked up before it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_first_profile_layout, null);

        preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // The credentials must be read here, before any task starts, because every request below
        // signs with them.
        profileCompleted = preferences.getBoolean("profile_completed", false);
        username = preferences.getString("username", "");
        password = preferences.getString("password", "");

        virtualNumberLayout = rootView.findViewById(R.id.llVirtualNumber);
        balanceLayout = rootView.findViewById(R.id.llBalance);
        virtualNumberView = rootView.findViewById(R.id.viewVirtualNumber);

        if (profileCompleted) {
            applyProfileState(true);
        } else {
            applyProfileState(false);
        }

        accountBalance = (TextView) rootView.findViewById(R.id.profileAccountBalance);
        profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
        unknownProfileImage = (ImageView) rootView.findViewById(R.id.profile_image_unknown);

        profilePictureButton = (ImageView) rootView.findViewById(R.id.profile_picture_chooser_button);
        profilePictureButton.setOnClickListener(new ProfileActionListener(this));

        emailEditButton = (ImageButton) rootView.findViewById(R.id.emailEditButton);
        emailEditButton.setOnClickListener(new OpenEmailDialogListener(this));

        usernameEditButton = (ImageButton) rootView.findViewById(R.id.usernameEditButton);
        usernameEditButton.setOnClickListener(new OpenUsernameDialogListener(this));

        passwordEditButton = (ImageButton) rootView.findViewById(R.id.passwordEditButton);
        passwordEditButton.setOnClickListener(new OpenPasswordDialogListener(this));

        rechargeButton = (ImageButton) rootView.findViewById(R.id.profileRechargeButton);
        rechargeButton.setOnClickListener(new ReturnToRootListener(this));


        fullNameField = (EditText) rootView.findViewById(R.id.profile_full_name);
        virtualNumberField = (EditText) rootView.findViewById(R.id.profileVirtualNumber);
        // Shows the last purchased DID stored in the local database. If there is none, it starts a
        // DID lookup on the shared thread pool, whose result comes back in onDidListLoaded.
        String defaultDID = DataHelper.getInstance(getActivity()).getLastPurchasedDid();

        Log.i("profile-did", "profileFragment lastDID = " + defaultDID);

        if (defaultDID.length() > 0) {
            virtualNumberField.setText(defaultDID);
        } else {
            Log.i("profile-did", " profileFragment Call API to get DID");
            new DidListTask(
                    2,
                    1,
                    "",
                    getActivity(),
                    this
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        dateOfBirthField = (EditText) rootView.findViewById(R.id.profile_date_of_birth);
        dateOfBirthField.setOnClickListener(new FirstProfileDateFieldListener(this));

        datePickerButton = (ImageButton) rootView.findViewById(R.id.profile_activity_date_picker);
        datePickerButton.setOnClickListener(new FirstProfileDatePickerButtonListener(this));

        emailField = (EditText) rootView.findViewById(R.id.profile_email_address);

        usernameField = (EditText) rootView.findViewById(R.id.profile_username);

        passwordField = (EditText) rootView.findViewById(R.id.profile_password);
        repasswordField = (EditText) rootView.findViewById(R.id.profile_repassword);

        nationalitySpinner = (Spinner) rootView.findViewById(R.id.profile_nationality);

        nationalityList = new ArrayList<>();

        stateField = (EditText) rootView.findViewById(R.id.profile_state);

        saveButton = (Button) rootView.findViewById(R.id.save_profile);
        saveButton.setOnClickListener(new ProfileActionClickListener(this));

        // Countries load in the background; NationalitySpinnerCallback receives the result, while
        // loadSavedProfile below shows only the saved nationality.
        new ProfilePictureManager(getActivity()).fetchCountries(ProfilePictureManager.countryDataUrl, new NationalitySpinnerCallback(this));


        // Posting to the image view delays ProfileRefreshRunnable until the view's message queue
        // runs it, after this method has returned.
        profileImage.post(new ProfileRefreshRunnable(this));

        maleRadio = (RadioButton) rootView.findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.radio_female);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);


        // The saved values appear at once; fetchProfileInfo then starts a server fetch whose
        // result overwrites the name, email and birth date fields.
        loadSavedProfile(true);

        fetchProfileInfo();

        // The name field is filled from "user_full_name", which is the preference FetchProfileTask
        // and UpdateProfileTask write.
        usernameField.setText(preferences.getString("user_full_name", ""));
        accountBalance.setText(AppUtils.getBalanceText());

        // Announces on every creation of the view that registration should start.
        broadcastStartRegistration();

        return rootView;
    }

    private void applyProfileState(boolean profileCompleted) {
    }

    /**
     * Copies the stored name and email into the working fields, then asks the server for the
     * current profile through FetchProfileTask.
     */
    private void fetchProfileInfo() {
        fullName = preferences.getString("user_full_name", "");
        email = preferences.getString("user_email", "");
        userEmail = preferences.getString("user_email", "");

        new FetchProfileTask(profilePictureHandlerUrl, username, password).execute();
    }

    // XORs each character with the key, cycling through the key
    private static String xorWithKey(String input, String key) {
        // The key index wraps with the remainder, so for a 4-character input and a 3-character key
        // the key positions used are 0, 1, 2, 0, and the output has as many characters as the
        // input.
        StringBuilder out = new StringBuilder();
        char[] chars = input.toCharArray();

        for (int i = 0; i < input.length(); i++) {
            out.append((char) (chars[i] ^ key.charAt(i % key.length())));
        }

        return out.toString();
    }

    /**
     * Reuses one dialog layout for three edit modes by showing only the matching input, filling it
     * with the current email, stored username or stored password. SaveDialogFieldListener gets all
     * three inputs and the mode.
     */
    void showEditDialog(int editType) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialogue_profile_edit);
        dialog.setCancelable(true);

        TextView title = (TextView) dialog.findViewById(R.id.dialogTitle);
        final EditText mobile_number = (EditText) dialog.findViewById(R.id.mobileNumber);
        final EditText email_id = (EditText) dialog.findViewById(R.id.emailID);
        final EditText password = (EditText) dialog.findViewById(R.id.password);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
        Button btnEdit = (Button) dialog.findViewById(R.id.edit);


        // An editType other than the three constants leaves all inputs at their layout visibility
        // and the title unset.
        if (editType == editEmailType) {
            mobile_number.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            email_id.setVisibility(View.VISIBLE);

            title.setText(getString(R.string.update_email));
            email_id.setText(emailField.getText().toString());

        } else if (editType == editMobileType) {
            mobile_number.setVisibility(View.VISIBLE);
            email_id.setVisibility(View.GONE);
            password.setVisibility(View.GONE);

            title.setText(getString(R.string.update_mobile));
            mobile_number.setText(preferences.getString("username", ""));


        } else if (editType == editPasswordType) {
            password.setVisibility(View.VISIBLE);
            email_id.setVisibility(View.GONE);
            mobile_number.setVisibility(View.GONE);

            title.setText(getString(R.string.update_password));
            password.setText(preferences.getString("password", ""));
        }

        btnCancel.setOnClickListener(new CloseDialogListener(this, dialog));

        btnEdit.setOnClickListener(new SaveDialogFieldListener(this, editType, email_id, mobile_number, password, dialog));
        dialog.show();
    }

    @Override
    public void onDidListLoaded(ArrayList<DID> dids) {

        Log.i("profile-did", "onUsersDidListResponse");
        String selectedDid = "";
        if (dids != null && dids.size() > 0) {
            Log.i("profile-did", "onUsersDidListResponse dids " + dids.size());
            selectedDid = dids.get(dids.size() - 1).getDidNumber();
            virtualNumberField.setText(selectedDid);
        }
    }

    @Override
    public void onDidsUpdated(ArrayList<DID> dids) {
        Log.i("profile-did", "onDIDListResponse");
        if (dids != null) {
            Log.i("profile-did", "onDIDListResponse dids " + dids.size());
        }
    }

    @Override
    public void onDidPurchased(DID did) {

    }

    @Override
    public void onForwardingNumberChanged(String phoneNumber) {

    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDidSelected(DID did) {

    }

    /**
     * Signs a profile update with a fresh nonce and returns the server's status code, with -1 for
     * a failed step or any exception.
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, Integer> {

        private String nonceAction = "getNonce";
        private String apiVersion = "1";

        private String url;
        private String username;
        private String password;
        private String newPassword;
        private String fullName;
        private String email;
        private String dateOfBirth;

        public UpdateProfileTask(
                String url,
                String username,
                String password,
                String fullName,
                String email,
                String newPassword,
                String dateOfBirth
        ) {

            this.url = url;
            this.username = username;
            this.password = password;
            this.newPassword = newPassword;
            this.fullName = fullName;
            this.email = email;
            this.dateOfBirth = dateOfBirth;
        }

        @Override
        protected Integer doInBackground(String... params) {

            int status = -1;
            try {
                ProfileDataHandler.ServerResponse firstResponse = ProfileDataHandler.fetchNonce(
                        url,
                        nonceAction,
                        username
                );
                // With no response the status stays -1. With a response but no nonce, its own
                // status code is returned. With a nonce, the status is reset to -1 until the
                // update reply arrives.
                if (firstResponse != null) {
                    status = firstResponse.statusCode;
                    if (firstResponse.message != null) {
                        status = -1;
                        // The hash combines the nonce with the username and the stored password,
                        // not the new one.
                        String md5Hex = ProfileDataHandler.md5Hex(firstResponse.message, username, password);

                        ProfileDataHandler.ServerResponse finalResponse = ProfileDataHandler.updateProfile(
                                apiVersion,
                                username,
                                firstResponse.message,
                                md5Hex,
                                fullName,
                                email,
                                dateOfBirth,
                                url
                        );

                        Log.d("ProfileSync", "Response code and nonce After final Request: " +
                                finalResponse.statusCode + " and " + finalResponse.message
                        );

                        status = finalResponse.statusCode;
                    }
                }
            } catch (Exception e) {
                Log.v("ProfileSync", "" + e.getMessage());
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            showProgress("Please wait...");
        }

        @Override
        protected void onPostExecute(Integer status) {
            dismissProgress();
            System.out.println("responsecode = " + status);
            if (status == 0) {
                preferences.edit().putString("user_full_name", fullName)
                        .apply();
                preferences.edit().putString("user_email", FirstProfileFragment.this.email)
                        .apply();
                submitPasswordChange(
                        newPassword
                );
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "Sorry! Profile update failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a password change signed with a fresh nonce. The new password is XORed with that same
     * nonce and then Base64-encoded. It returns the server's status code, with -1 for a failed
     * step or any exception.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Integer> {

        private String changePasswordAction = "changePassword";
        private String apiVersion = "1";

        private String url;
        private String username;
        private String password;
        private String newPassword;
        private String encodedPassword;

        public ChangePasswordTask(
                String url,
                String username,
                String password,
                String newPassword
        ) {

            this.url = url;
            this.username = username;
            this.password = password;
            this.newPassword = newPassword;
        }

        @Override
        protected Integer doInBackground(String... params) {

            int status = -1;
            try {
                ProfileApiClient.NonceResponse firstResponse = ProfileApiClient.requestNonce(
                        url,
                        changePasswordAction,
                        username
                );
                // Same status rule as the profile update: no response gives -1, a response without
                // a nonce passes its code through, and with a nonce -1 holds until the final
                // reply.
                if (firstResponse != null) {
                    status = firstResponse.statusCode;
                    if (firstResponse.nonce != null) {
                        status = -1;
                        String md5Hex = ProfileDataHandler.md5Hex(firstResponse.nonce, username, password);
                        encodedPassword = xorWithKey(newPassword, firstResponse.nonce);
                        // The XOR result can hold any character, so it is turned into bytes with
                        // the platform's default charset and Base64-encoded before sending.
                        byte[] encodeBase64 = Base64.encodeBase64(encodedPassword.getBytes());
                        encodedPassword = new String(encodeBase64);

                        ProfileApiClient.NonceResponse finalResponse = ProfileApiClient.changePassword(
                                url,
                                changePasswordAction,
                                username,
                                firstResponse.nonce,
                                encodedPassword,
                                md5Hex
                        );
                        Log.d("UpdatePassword", "Response code and nonce After final Request: " +
                                finalResponse.statusCode + " and " + finalResponse.nonce
                        );

                        status = finalResponse.statusCode;
                    }
                }
            } catch (Exception e) {
                Log.v("UpdatePassword", "" + e.getMessage());
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            showProgress("Please wait...");
        }

        @Override
        protected void onPostExecute(Integer status) {
            dismissProgress();
            System.out.println("responsecode = " + status);
            if (status == 0) {
                if (isAdded())
                    Toast.makeText(getActivity(), "Password update successful!", Toast.LENGTH_SHORT).show();
                preferences.edit().putString("password", newPassword)
                        .apply();
                preferences.edit().putBoolean("profile_completed", true)
                        .apply();
                if (isAdded())
                    getActivity().onBackPressed();
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "Sorry! Password update failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the profile with a nonce-signed request. It returns 0 only when the final request
     * succeeds, and otherwise the nonce step's status or -1.
     */
    private class FetchProfileTask extends AsyncTask<String, Void, Integer> {

        private String profileAction = "getProfileInfo";
        private String nonceAction = "getNonce";

        private String username;
        private String password;
        private String url;

        public FetchProfileTask(String url, String username, String password) {
            this.username = username;
            this.password = password;
            this.url = url;
        }

        @Override
        protected Integer doInBackground(String... params) {

            int status = -1;
            try {

                ProfileDataHandler.ServerResponse firstResponse = ProfileDataHandler.fetchNonce(url, nonceAction, username);
                if (firstResponse != null) {
                    Log.d("ProfileSync", "Status Code at First Request:" + firstResponse.statusCode + " Nonce :" + firstResponse.message);
                    status = firstResponse.statusCode;
                    if (firstResponse.message != null) {
                        status = -1;
                        String md5Hex = ProfileDataHandler.md5Hex(firstResponse.message, username, password);
                        ProfileDataHandler.ServerResponse finalResponse = ProfileDataHandler.fetchProfileInfo(
                                profileAction,
                                username,
                                firstResponse.message,
                                md5Hex,
                                url
                        );
                        // A final status other than 0 falls through to return -1, since status was
                        // reset after the nonce arrived.
                        if (finalResponse.statusCode == 0) {
                            return finalResponse.statusCode;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            showProgress("Please wait...");
        }

        @Override
        protected void onPostExecute(Integer status) {
            dismissProgress();

            if (status == 0) {

                if (TextUtils.isEmpty(ProfileDataHandler.ProfileInfo.name)) {
                    usernameField.setText("");
                    preferences.edit().putString("user_full_name", "").apply();
                } else {
                    usernameField.setText(ProfileDataHandler.ProfileInfo.name);
                    preferences.edit().putString("user_full_name", ProfileDataHandler.ProfileInfo.name).apply();
                }

                if (TextUtils.isEmpty(ProfileDataHandler.ProfileInfo.email)) {
                    preferences.edit().putString("user_email", "").apply();
                    emailField.setText("");
                } else {
                    preferences.edit().putString("user_email", ProfileDataHandler.ProfileInfo.email).apply();
                    emailField.setText(ProfileDataHandler.ProfileInfo.email);
                }

                if (TextUtils.isEmpty(ProfileDataHandler.ProfileInfo.dateOfBirth)) {
                    preferences.edit().putString("user_dob", "").apply();
                    dateOfBirthField.setText("");
                } else {
                    preferences.edit().putString("user_dob", ProfileDataHandler.ProfileInfo.dateOfBirth).apply();
                    dateOfBirthField.setText(ProfileDataHandler.ProfileInfo.dateOfBirth);
                }

            } else {
                usernameField.setText("");
                emailField.setText("");
                dateOfBirthField.setText("");
                preferences.edit().putString("user_full_name", "").apply();
                preferences.edit().putString("user_email", "").apply();
                preferences.edit().putString("user_dob", "").apply();
            }
        }
    }
}
