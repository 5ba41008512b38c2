/*
 * Screen for viewing and editing the profile: name, date of birth, email, nationality, state,
 * gender and picture. onCreate wires the views, fills them from shared preferences, and starts
 * both a country fetch and a server profile fetch. Both AsyncTasks first request a nonce, hash it
 * with the stored credentials, then call the profile endpoint, and both treat only 0 as success. A
 * picture change goes from the source chooser (request 100) through a uCrop square crop to an
 * upload of the cropped file. The paused flag, set in onPause and cleared in onResume, gates the
 * progress dialog.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity to show and allow users to perform profile related actions.
 */

public class ProfileActivity extends Activity {
    EditText fullNameField;
    EditText dobField;
    EditText emailField;
    ArrayList<String> nationalityNames;
    ArrayList<String> nationalityIds;
    EditText stateField;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    RadioGroup genderGroup;
    /**
     * Set from a picked date; saveProfile copies it into dateCopy, but the date it sends comes
     * from dobField's text.
     */
    String selectedDate = "";
    String cropTag = "Crop_Image";
    SharedPreferences prefs;
    DatePicker datePicker;
    Dialog datePickerDialog;
    Spinner nationalitySpinner;
    private ImageButton pictureButton;
    private ImageButton dateButton;
    private ImageView profileImage;
    private ImageView unknownImage;
    private Button saveButton;
    private File tempFile;
    /**
     * Starts true, so showProgress and hideProgress do nothing until onResume clears it; onPause
     * sets it again.
     */
    private boolean paused = true;
    private ProgressDialog progressDialog;
    private String fullName;
    private String email;
    private String dateCopy;
    private Uri imageUri;
    /**
     * File URI made by openImageSourceChooser. The camera writes its photo here, and uCrop also
     * uses it as the crop destination, so for a camera photo the source and destination are the
     * same file.
     */
    private Uri cameraUri;
    private String username;
    private String password;
    String nationality = "";
    String nationalityId = "";
    /**
     * Both URLs are built from the SIP provider's billing URL when the activity object is created.
     * This one, ending in "?", is used for the picture upload and the profile update;
     * pictureUploadUrl is used for the profile fetch.
     */
    private String queryPictureUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do?";
    public String pictureUploadUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do";
    private String croppedPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent acceptedIntent) {
        try {
            // Request 100 is the source chooser started by openImageSourceChooser.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    Log.d("Jdoe", "On activity result");
                    boolean isCamera = false;
                    // With no data URI the camera wrote straight to cameraUri through
                    // EXTRA_OUTPUT. A returned intent whose action is ACTION_IMAGE_CAPTURE also
                    // counts as a camera result.
                    if(acceptedIntent == null || acceptedIntent.getData() == null) {
                        isCamera = true;
                    } else {
                        String action = acceptedIntent.getAction();
                        if(action != null) {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    if(isCamera) {
                        imageUri = cameraUri;
                    } else {
                        imageUri = acceptedIntent.getData();
                        // A gallery pick leaves the pre-created camera file unused, so it is
                        // deleted before uCrop writes its output to that path.
                        deleteLocalFile(FilePathResolver.getPath(this, cameraUri));
                    }
                    Log.d("Jdoe", "Image uri " + imageUri);
                    try {
                        // Crops to a square of at most 200 by 200 pixels, written to cameraUri.
                        // The crop result comes back to this method with UCrop.REQUEST_CROP.
                        com.yalantis.ucrop.UCrop cropIntent = com.yalantis.ucrop.UCrop.of(imageUri, cameraUri);
                        cropIntent.withAspectRatio(1.f, 1.f);
                        cropIntent.withMaxResultSize(200, 200);
                        cropIntent.start(this);

                    } catch (Exception e) {
                        Log.v("Jdoe", "Crop File create exception: " + e.getMessage());
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.error_no_image_selected), Toast.LENGTH_SHORT).show();
                    // On cancel the pre-created camera file is removed and nothing is cropped.
                    deleteLocalFile(FilePathResolver.getPath(this, cameraUri));
                }
            }
            // This check is separate from the request 100 branch because the crop result arrives
            // on a later call. The upload runs only if the cropped file exists on disk.
            if (resultCode == RESULT_OK && requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP) {
                final Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(acceptedIntent);
                croppedPath = FilePathResolver.getPath(this, resultUri);
                File file = new File(croppedPath);

                if (file.exists()) {
                    new ProfilePictureManager(ProfileActivity.this).uploadProfilePicture(queryPictureUrl, profileImage, username, password, croppedPath);
                }
            } else {
                // Any request code returning UCrop.RESULT_ERROR shows the cropping message.
                if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
                    Toast.makeText(this, "cropping error", Toast.LENGTH_LONG).show();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_profile_layout);
        // The credentials read from the MobileDialer preferences feed every server call in this
        // class; absent ones become empty strings.
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        profileImage = (ImageView) findViewById(R.id.profile_image);
        unknownImage = (ImageView) findViewById(R.id.profile_image_unknown);
        pictureButton = (ImageButton) findViewById(R.id.profile_picture_chooser_button);
        pictureButton.setOnClickListener(new ProfileButtonClickListener(this));

        fullNameField = (EditText) findViewById(R.id.profile_full_name);
        dobField = (EditText) findViewById(R.id.profile_date_of_birth);
        dobField.setOnClickListener(new ProfileActivityDateFieldListener(this));
        dateButton = (ImageButton) findViewById(R.id.profile_activity_date_picker);
        dateButton.setOnClickListener(new ProfileActivityDatePickerButtonListener(this));
        emailField = (EditText) findViewById(R.id.profile_email_address);
        nationalitySpinner = (Spinner) findViewById(R.id.profile_nationality);
        nationalityNames = new ArrayList<>();
        stateField = (EditText) findViewById(R.id.profile_state);
        saveButton = (Button) findViewById(R.id.save_profile);
        saveButton.setOnClickListener(new ProfileActivitySaveListener(this));
        // The country list arrives asynchronously through NationalityListCallback, so the spinner
        // fills after onCreate returns.
        new ProfilePictureManager(this).fetchCountries(ProfilePictureManager.countryDataUrl, new NationalityListCallback(this));
        // post queues the task on the main thread, so it runs after onCreate has returned.
        profileImage.post(new ProfileRefreshTask(this));

        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
        // populateFields sets the radio buttons, so it must follow their lookups. Passing true
        // seeds nationalityNames with the stored nationality.
        populateFields(true);
        // Starts after the fields show cached values; a successful fetch, or a failed one, then
        // overwrites name, email and date.
        loadProfileFromServer();
    }

    @Override
    public void onDestroy() {
        if (tempFile != null) {
            tempFile.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (updateReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        }
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered on each resume and unregistered on each pause, so the receiver gets
        // dialpad_intent_filter broadcasts only while the screen is in front.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        paused = false;
        super.onResume();
    }

    final void saveProfile() {
        fullName = fullNameField.getText().toString();
        email = emailField.getText().toString().trim();
        dateCopy = selectedDate;
        // Email, the trimmed name and the date text must all be non-empty. The name is checked
        // trimmed but saved untrimmed.
        if (email.length() > 0 && fullNameField.getText().toString().trim().length() > 0 && dobField.getText().toString().length() > 0) {
            // An invalid email shows a non-cancelable alert and sends nothing.
            if (!isValidEmail(email)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setCancelable(false)
                        .setMessage("Invalid Email Address! Please enter a correct Email Address")
                        .setPositiveButton(getString(R.string.ok_button), new ProfileActivityDismissListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            }

            // Dashes are stripped from the shown date, so "1990-05-17" is sent as "19900517".
            new UpdateProfileTask(queryPictureUrl, username, password, fullName, email, dobField.getText().toString().replaceAll("-", "")).execute();

            // The cache is written as soon as the task starts, before the server answers, so it
            // holds the new name and email even if the update fails.
            prefs.edit().putString("user_full_name", fullName).apply();
            prefs.edit().putString("user_email", email).apply();

        } else {
            Toast.makeText(this, "Please insert all required Informations", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The picker starts at the current field date in yyyyMMdd form (a picked date's dashes
     * dropped), or at 1 January eighteen years back when the field is empty or cannot be parsed.
     */
    final void showDatePickerDialog() {
        datePickerDialog = new Dialog(this);
        datePickerDialog.setTitle(R.string.date_of_birth);
        datePickerDialog.setContentView(R.layout.date_of_birth_picker);
        datePickerDialog.show();
        datePicker = datePickerDialog.findViewById(R.id.date_of_birth);
        Button dateSaveButton = datePickerDialog.findViewById(R.id.date_of_birth_save);
        Date date = new Date();

        if (dobField.getText().equals("")) {
            int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
            datePicker.updateDate(year - 18, 0, 1);
        } else {
            try {
                Date parse = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(dobField.getText().toString().replaceAll("-", ""));
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(parse);
                final int year = calendar.get(GregorianCalendar.YEAR);
                final int month = calendar.get(GregorianCalendar.MONTH);
                final int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);

                datePicker.updateDate(year, month, day);
            } catch (Exception e) {
                int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
                datePicker.updateDate(year - 18, 0, 1);
            }
        }

        // Where supported, the picker is capped at the current moment, so no future birth date can
        // be picked.
        if (DeviceUtils.isMaxDateSupported()) {
            datePicker.setMaxDate(date.getTime());
        }

        dateSaveButton.setOnClickListener(new ProfileActivityDateConfirmListener(this));
    }

    final void loadProfilePicture() {
        try {
            // Requests a square thumbnail 110 dp wide, converted to pixels.
            int size = AppUtils.dpToPx(110.0F, this);
            Bitmap image = ProfilePictureManager.getOwnThumbnail(this, size, size);
            if (image != null) {
                profileImage.setVisibility(View.VISIBLE);
                unknownImage.setVisibility(View.GONE);
                androidx.core.graphics.drawable.RoundedBitmapDrawable roundDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(this.getResources(), image);
                // Larger side divided by 2.5. A 200 px image gets an 80 px radius, which is
                // rounder than a square but short of the 100 px a full circle would need.
                float radius = Math.max(image.getWidth(), image.getHeight()) / 2.5f;
                roundDrawable.setCornerRadius(radius);
                profileImage.setImageDrawable(roundDrawable);
            } else {
                // With no thumbnail the image view is hidden and the placeholder shows the default
                // picture; the placeholder's visibility is not changed here.
                profileImage.setVisibility(View.GONE);
                unknownImage.setImageResource(R.drawable.pic_profile_unknown_person);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver updateReceiver = new ProfileActivityUpdateReceiver(this);

    /**
     * Loads the cached name and email, then starts the fetch whose result overwrites the form.
     */
    private void loadProfileFromServer() {
        fullName = prefs.getString("user_full_name", "");
        email = prefs.getString("user_email", "");
        dateCopy = prefs.getString("user_email", "");

        new FetchProfileTask(pictureUploadUrl, username, password).execute();
    }

    private void showProgress(String progressMessage) {
        // While paused no dialog is created. hideProgress also returns early while paused, so a
        // dialog opened before a pause is not dismissed by it.
        if (paused) {
            return;
        }
        progressDialog = ProgressDialog.show(this, "", progressMessage, true);
        // The dialog is cancelable, so back closes it while the task keeps running.
        progressDialog.setCancelable(true);
    }

    final void openImageSourceChooser() {
        try {
            // Pre-creates the file the camera will write into. If creation fails, cameraUri keeps
            // its previous value.
            cameraUri = Uri.fromFile(AppUtils.createImageFile());

        } catch (IOException ex) {
            Log.e("Jdoe", "Exception creating Image File " + ex);
            ex.printStackTrace();
        }

        List<Intent> intents = new ArrayList<>();
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> camList = getPackageManager().queryIntentActivities(takePhotoIntent, 0);
        // One explicit intent per camera app, each writing to cameraUri, so every camera shows in
        // the chooser beside the gallery picker.
        for(ResolveInfo info : camList) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(takePhotoIntent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery GET_CONTENT intent is the chooser's main target, and the camera intents are
        // added as extra initial entries.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intents.toArray(new Parcelable[0]));
        try {
            startActivityForResult(chooserIntent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void hideProgress() {
        if (paused) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns false when nothing was deleted. A null path makes the File constructor throw
     * NullPointerException, which onActivityResult's outer try catches.
     */
    private boolean deleteLocalFile(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * Parses with the input pattern and formats with the desired one. Null input or a parse
     * failure gives "". For example, "19900517" with yyyyMMdd in and out yields "19900517".
     */
    final String reformatDate(String inputDate, String inputFormat, String desiredFormat) {
        String formattedDate = "";
        if (inputDate == null) {
            return formattedDate;
        }
        try {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat(desiredFormat);
            Date date = inputDateFormat.parse(inputDate);
            formattedDate = outputDateFormat.format(date);
            Log.d("Jdoe", "Formatted Date " + formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Fills the form from the preference keys ProfileUpdateReceiver writes. A missing nationality
     * falls back to the loading placeholder text, and a missing gender defaults to male.
     */
    void populateFields(boolean setDefaultNationality) {
        String name = prefs.getString("fullname", "");
        String dob = prefs.getString("dateofbirth", "");
        String emailAddress = prefs.getString("emailaddress", "");
        String state = prefs.getString("profile_state", "");
        nationality = prefs.getString("nationality", getString(R.string.country_loading));
        nationalityId = prefs.getString("nationalityid", "");
        boolean maleGender;
        maleGender = prefs.getBoolean("MALE_GENDER", true);
        maleRadio.setChecked(maleGender);
        femaleRadio.setChecked(!maleGender);
        if (dob.length() > 0) {
            // Reformatting with the same pattern normalises the stored date and turns an
            // unparsable one into "".
            dob = reformatDate(dob, "yyyyMMdd", "yyyyMMdd");
        }
        fullNameField.setText(name);
        dobField.setText(dob);
        emailField.setText(emailAddress);
        if (setDefaultNationality) {
            nationalityNames.clear();
            nationalityNames.add(nationality);
        }
        stateField.setText(state);
    }

    /**
     * Fetches the profile in two requests, a nonce and then the profile info. onPostExecute copies
     * the result into the form and the cache only when the returned code is 0.
     */
    private class FetchProfileTask extends AsyncTask<String, Void, Integer> {
        private String username;
        private String password;
        private String profileInfoAction = "getProfileInfo";
        private String nonceAction = "getNonce";
        private String url;

        public FetchProfileTask(String url, String username, String password) {
            this.username = username;
            this.password = password;
            this.url = url;
        }

        @Override
        protected Integer doInBackground(String... voids) {
            Integer response = -1;
            try {
                // If there is no nonce message, the nonce call's status code is returned
                // unchanged; if there is no response at all, -1 is returned.
                ProfileDataHandler.ServerResponse serverResponse = ProfileDataHandler.fetchNonce(url, nonceAction, username);
                if (serverResponse != null) {
                    Log.d("Rroe", "Status Code at First Request:" + serverResponse.statusCode + " Nonce :" + serverResponse.message);
                    response = serverResponse.statusCode;
                    if (serverResponse.message != null) {
                        response = -1;
                        // fetchProfileInfo receives the nonce and this hash, but not the password
                        // itself.
                        String toHash = ProfileDataHandler.md5Hex(serverResponse.message, username, password);
                        ProfileDataHandler.ServerResponse profileInfo = ProfileDataHandler.fetchProfileInfo(profileInfoAction, username, serverResponse.message, toHash, url);
                        // Only a 0 from the profile call replaces the -1 set above.
                        if (profileInfo.statusCode == 0) {
                            response = profileInfo.statusCode;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            showProgress("Please wait...");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            hideProgress();
            // Values come from the static ProfileDataHandler.profileInfo. The literal text "null"
            // for name or email clears that field and its cache.
            if (integer == 0) {

                if (ProfileDataHandler.profileInfo.name.equals("null")) {
                    fullNameField.setText("");
                    prefs.edit().putString("user_full_name", "").apply();
                } else {
                    fullNameField.setText(ProfileDataHandler.profileInfo.name);
                    prefs.edit().putString("user_full_name", ProfileDataHandler.profileInfo.name).apply();
                }

                if (ProfileDataHandler.profileInfo.email.equals("null")) {
                    prefs.edit().putString("user_email", "").apply();
                    emailField.setText("");
                } else {
                    prefs.edit().putString("user_email", ProfileDataHandler.profileInfo.email).apply();
                    emailField.setText(ProfileDataHandler.profileInfo.email);
                }

                if (!TextUtils.isEmpty(ProfileDataHandler.profileInfo.dateOfBirth)) {
                    prefs.edit().putString("user_dob", ProfileDataHandler.profileInfo.dateOfBirth).apply();
                    dobField.setText(ProfileDataHandler.profileInfo.dateOfBirth);
                } else {
                    prefs.edit().putString("user_dob", "").apply();
                    dobField.setText("");
                }
            } else {
                // Any other code, including a failed nonce step, clears the three fields and their
                // cached values.
                fullNameField.setText("");
                emailField.setText("");
                dobField.setText("");
                prefs.edit().putString("user_full_name", "").apply();
                prefs.edit().putString("user_email", "").apply();
                prefs.edit().putString("user_dob", "").apply();
            }

        }
    }

    /**
     * Uses the same nonce then hashed-request flow as the fetch. Here the update call's status
     * code is returned as is, and onPostExecute treats only 0 as success.
     */
    private class UpdateProfileTask extends AsyncTask<String, Void, Integer> {
        private String nonceAction = "getNonce";
        private String requestVersion = "1";
        private String username;
        private String password;
        private String fullName;
        private String email;
        private String dateOfBirth;
        private String url;

        public UpdateProfileTask(String url, String username, String password, String fullName, String email, String dateOfBirth) {
            this.url = url;
            this.username = username;
            this.password = password;
            this.fullName = fullName;
            this.email = email;
            this.dateOfBirth = dateOfBirth;
        }

        @Override
        protected Integer doInBackground(String... voids) {
            Integer response = -1;
            try {
                ProfileDataHandler.ServerResponse serverResponse = ProfileDataHandler.fetchNonce(url, nonceAction, username);
                if (serverResponse != null) {
                    response = serverResponse.statusCode;
                    if (serverResponse.message != null) {
                        response = -1;
                        String toHash = ProfileDataHandler.md5Hex(serverResponse.message, username, password);
                        ProfileDataHandler.ServerResponse updateResponse = ProfileDataHandler.updateProfile(requestVersion, username, serverResponse.message, toHash,
                                fullName, email, dateOfBirth, url);
                        Log.d("Rroe", "Response code and nonce After final Request: " + updateResponse.statusCode + " and " + updateResponse.message);
                        response = updateResponse.statusCode;
                    }
                }

            } catch (Exception e) {
                // An exception after the nonce step leaves -1, which onPostExecute reports as a
                // failed update.
                Log.v("Rroe", "" + e.getMessage());
            }
            return response;

        }

        @Override
        protected void onPreExecute() {
            showProgress("Please wait...");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            hideProgress();
            System.out.println("responsecode = " + integer);
            if (integer == 0) {
                Toast.makeText(getApplicationContext(), "Profile update successful!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Sorry! Profile update failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
