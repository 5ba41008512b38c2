/*
 * Shows and edits the signed-in user's profile: name, email, date of birth, login, password,
 * picture, balance and virtual number. onCreateView reads the "MobileDialer" shared preferences,
 * wires views to small listener objects that call back into this fragment, and starts a profile
 * fetch, a country list load and, when needed, a DID lookup. Each server call runs in an AsyncTask
 * that first requests a nonce, hashes it with the username and password, then sends the real
 * request and writes results to views and preferences on the UI thread. All tasks share one
 * progress dialog, whose dismissal is deferred while the page is paused. A new picture goes from a
 * chooser through onActivityResult to uCrop and then to an upload.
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
import android.graphics.Color;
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
 * Implements DidEventListener so DidListTask can report the user's DIDs back here; of its
 * callbacks only onDidListLoaded changes the screen.
 */
public class ProfileFragment extends Fragment implements DidEventListener {

	private ImageView profileImage;
	private ImageView unknownProfileImage;
	private ImageButton profilePictureButton;
	ImageButton emailEditButton,usernameEditButton, passwordEditButton, rechargeButton;
	private ImageButton datePickerButton;
	EditText fullNameEdit,dobEdit, emailEdit, usernameEdit;
	private EditText virtualNumberEdit;
	private EditText  passwordEdit;
	TextView balanceText;
	Spinner nationalitySpinner;
	View virtualNumberView, virtualNumberLayout, balanceLayout;
	RadioButton radioMale, radioFemale;
	RadioGroup genderGroup;
	EditText stateEdit;

	DatePicker datePicker;
	/**
	 * Filled from preferences by loadProfile; the saved nationality name is what the nationality
	 * list shows until countries arrive.
	 */
	String nationalityId = "";
	ArrayList<String> nationalityList;
	ArrayList<String> nationalityIds;
	String nationality = "";
	private Uri imageUri;
	private String imagePath;
	private ProgressDialog progressDialog;
	private Uri cameraImageUri;
	SharedPreferences prefs;

	Dialog dateDialog;

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * page is in front.
	 */
	private BroadcastReceiver dialpadReceiver = new InfoUpdateReceiver(this);
	private ViewGroup rootView = null;
	private String fullName;
	private String email;
	private String savedDateOfBirth;
	private File tempImageFile;

	/**
	 * Read from the "profile_completed" preference in onCreateView (default true) and decides
	 * whether the balance and virtual number rows are shown.
	 */
	boolean profileCompleted = true;
	String dateOfBirthText = "";
	/**
	 * Starts true so that a task finishing before the first onResume neither shows nor dismisses a
	 * dialog.
	 */
	private boolean isPaused = true;

	/**
	 * Built once, when the fragment is created, from the billing URL; the trailing "?" lets query
	 * parameters be appended. Used for the profile save and the picture upload.
	 */
	private String profilePictureUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do?";
	String cropFolderName= "Crop_Image";

	// Set when a task ends while the page is paused, so that its dialog goes on resume.
	private boolean dismissOnResume;

	/**
	 * Records whether the dismissal had to be deferred. Example: a task ends while paused, so
	 * dismissOnResume becomes true and the dialog stays; onResume clears isPaused and calls this
	 * again, which dismisses it and sets the flag back to false.
	 */
	private void dismissProgress() {
		dismissOnResume = isPaused;
		if (!isPaused && progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a later call, such as the one from onResume, does not dismiss an
			// already closed dialog.
			progressDialog = null;
		}
	}

	final void openImageChooser() {
		try {
			// The camera output file is created before the camera intents, because each intent
			// carries its URI as EXTRA_OUTPUT; if creation fails, cameraImageUri keeps its
			// previous value.
			cameraImageUri = Uri.fromFile(AppUtils.createImageFile());
		}catch (IOException e){
			Log.e("Jdoe","Exception creating Image File " + e);
			e.printStackTrace();
		}
		// here image chooser should appear
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getContext().getPackageManager();
		final List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		// One explicit intent per camera app, so each appears as its own entry in the chooser next
		// to the gallery picker.
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			cameraIntents.add(intent);
		}
		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		try {
			// Request code 100 is what onActivityResult matches to tell this result apart from the
			// crop result.
			startActivityForResult(chooserIntent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a snapshot of the form, requires non-blank email and name, checks the email format,
	 * then starts ProfileSaveTask. The date of birth is sent without dashes, e.g. "1990-05-17"
	 * becomes "19900517".
	 */
	final void saveProfile(){
		fullName = fullNameEdit.getText().toString();
		email = emailEdit.getText().toString().trim();
		savedDateOfBirth = dateOfBirthText;
		// The name is only trimmed for this check, so "   " is rejected, but a name with
		// surrounding spaces is saved as typed.
		if (emailEdit.getText().toString().trim().length() > 0 && fullNameEdit.getText().toString().trim().length() > 0) {
			if (isValidEmail(email)) {
				ProfileSaveTask profileSaveTask = new ProfileSaveTask(profilePictureUrl, username, password, fullName, email, dobEdit.getText().toString().replaceAll("-", ""));
				profileSaveTask.execute();

				// These preferences are written right after the task starts, not after the server
				// answers, so they hold the typed values whatever the result.
				prefs.edit().putString("user_full_name", fullName).apply();
				prefs.edit().putString("user_email", email).apply();
				prefs.edit().putString("username", usernameEdit.getText().toString().trim()).apply();
			} else {
				// Not cancelable, so the user must press the button, whose DialogDismissListener
				// closes it.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
						.setCancelable(false)
						.setMessage("Invalid Email Address! Please enter a correct Email Address");
				dialog.setPositiveButton(
						getString(R.string.ok_button),
						new DialogDismissListener(this));
				dialog.create().show();
			}


		} else {
			Toast.makeText(getActivity(), "Please insert all required Information", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Saves name, email and birth date in two requests: a nonce request, then an update signed
	 * with a digest of nonce, username and password.
	 */
	private class ProfileSaveTask extends AsyncTask<String, Void, Integer> {
		private String url;
		private String nonceAction = "getNonce";
		private String apiVersion = "1";
		private String username, password, fullName, email, dateOfBirth;

		public ProfileSaveTask(String url, String username, String password,
							   String fullName, String email, String dateOfBirth) {
			this.url = url;
			this.username = username;
			this.password = password;
			this.fullName = fullName;
			this.email = email;
			this.dateOfBirth = dateOfBirth;
		}

		@Override
		protected Integer doInBackground(String... vals) {
			// -1 stands for no response, no nonce reply at all, or an exception in either request.
			int responseCode = -1;
			try {
				ProfileDataHandler.ServerResponse serverResponse = ProfileDataHandler.fetchNonce(url, nonceAction, username);
				if (serverResponse != null) {
					// If the server answers without a nonce, its status code from this first step
					// becomes the task result.
					responseCode = serverResponse.statusCode;
					if (serverResponse.message != null) {
						// Reset before the second request, so an exception there reports -1 rather
						// than the first step's status.
						responseCode = -1;
						String NonceMD5 = ProfileDataHandler.md5Hex(serverResponse.message, username, password);
						ProfileDataHandler.ServerResponse lastResponse = ProfileDataHandler.updateProfile(apiVersion, username, serverResponse.message, NonceMD5, fullName, email, dateOfBirth, url);
						Log.d("Tomas","Response code and nonce After final Request: " + lastResponse.statusCode +
								" and " + lastResponse.message);
						responseCode = lastResponse.statusCode;
					}
				}

			} catch (Exception e) {
				Log.v("Tomas", "" + e.getMessage());
			}
			return responseCode;
		}

		protected void onPreExecute() {
			showProgress("Please wait...");
		}

		@Override
		protected void onPostExecute(Integer integer) {
			dismissProgress();
			System.out.println("responsecode = "+integer);
			// 0 is the only success code: the profile is marked completed and the page is left
			// with a back press. isAdded guards the toast and back press because the fragment may
			// have been detached while the request ran.
			if(integer==0){
				if (isAdded())
					Toast.makeText(getActivity(), "Profile update successful!", Toast.LENGTH_SHORT).show();
				prefs.edit().putBoolean("profile_completed",true).apply();
				if (isAdded())
					getActivity().onBackPressed();
			}
			else if (isAdded()){
				Toast.makeText(getActivity(), "Sorry! Profile update failed.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens a dialog with a DatePicker preset from the date of birth field; the confirm button's
	 * listener takes it from there.
	 */
	final void showDatePicker() {
		dateDialog = new Dialog(getActivity());
		dateDialog.setTitle(R.string.date_of_birth);
		dateDialog.setContentView(R.layout.date_of_birth_picker);
		dateDialog.show();
		datePicker = (DatePicker) dateDialog.findViewById(R.id.date_of_birth);
		Button dataConfirm = (Button) dateDialog.findViewById(R.id.date_of_birth_save);
		Date date = new Date();
		if (dobEdit.getText().equals("")) {
			// Default preset is January 1st eighteen years back, e.g. 2006-01-01 when the current
			// year is 2024; DatePicker months are zero-based, so 0 is January.
			int year = new GregorianCalendar().get(Calendar.YEAR) - 18;
			datePicker.updateDate(year, 0, 1);

		} else {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
				// The field text is parsed as yyyyMMdd after removing dashes, so "1990-05-17"
				// gives year 1990, month 4 (May) and day 17. Any parse failure falls back to the
				// default preset.
				Date date1 = simpleDateFormat.parse(dobEdit.getText().toString().replaceAll("-", ""));
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(date1);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				datePicker.updateDate(year, month, day);
			} catch (Exception e) {
				int year = new GregorianCalendar().get(Calendar.YEAR) - 18;
				datePicker.updateDate(year, 0, 1);
			}
		}

		// Caps the picker at today, so a future birth date cannot be chosen, but only on devices
		// where setMaxDate is supported.
		if (DeviceUtils.isMaxDateSupported()) {
			datePicker.setMaxDate(date.getTime());
		}

		dataConfirm.setOnClickListener(new DatePickerConfirmListener(this));

	}

	final void refreshProfilePicture() {
		try {
			// The thumbnail is requested at 110 dp converted to pixels, square.
			final int imageSize = AppUtils.dpToPx(110.0F, getActivity());

			Bitmap bitmap = ProfilePictureManager.getOwnThumbnail(getActivity(), imageSize, imageSize);
			if (bitmap != null) {
				profileImage.setVisibility(View.VISIBLE);
				unknownProfileImage.setVisibility(View.GONE);
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
				// A corner radius of the larger side is at least half of each side, so a square
				// thumbnail is drawn as a circle.
				drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()));
				profileImage.setImageDrawable(drawable);
			} else {
				profileImage.setVisibility(View.GONE);
				unknownProfileImage.setImageResource(R.drawable.pic_profile_unknown_person);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the cached name and email from preferences, then starts ProfileFetchTask. It uses
	 * uploadUrl, which, unlike profilePictureUrl, has no trailing "?".
	 */
	private void loadProfileFromServer() {
		fullName = prefs.getString("user_full_name", "");
		email = prefs.getString("user_email", "");
		savedDateOfBirth = prefs.getString("user_email", "");
		ProfileFetchTask profileReadAsyncTask = new ProfileFetchTask(uploadUrl,username,password);
		profileReadAsyncTask.execute();
	}

	/**
	 * Fetches name, email and birth date with the nonce handshake; the parsed data lands in the
	 * static ProfileDataHandler.profileInfo, which onPostExecute reads.
	 */
	private class ProfileFetchTask extends AsyncTask<String, Void, Integer> {
		private String url, profileAction = "getProfileInfo" ;
		private String nonceAction = "getNonce";
		private String username, password;
		public ProfileFetchTask(String url, String username, String password) {
			this.username = username;
			this.password = password;
			this.url = url;
		}

		@Override
		protected Integer doInBackground(String... vals) {
			int responseCode = -1;
			try {
				ProfileDataHandler.ServerResponse serverResponse = ProfileDataHandler.fetchNonce(url, nonceAction, username);
				if (serverResponse != null) {
					Log.d("Tomas","Status Code at First Request:" + serverResponse.statusCode + " Nonce :" + serverResponse.message);
					responseCode = serverResponse.statusCode;
					if (serverResponse.message != null) {
						responseCode = -1;
						String NonceMD5 = ProfileDataHandler.md5Hex(serverResponse.message, username, password);
						ProfileDataHandler.ServerResponse lastResponse = ProfileDataHandler.fetchProfileInfo(profileAction, username, serverResponse.message, NonceMD5, url);
						// Only a second-step status of 0 is returned as is; any other status falls
						// through to the -1 set before the request.
						if (lastResponse.statusCode == 0) {
							return lastResponse.statusCode;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPreExecute() {
			showProgress("Please wait...");
		}

		@Override
		protected void onPostExecute(Integer integer) {
			dismissProgress();
			// On success each of name, email and birth date goes to its field and its preference,
			// or an empty string when the server sent none.
			if (integer == 0) {
				if(TextUtils.isEmpty(ProfileDataHandler.profileInfo.name)) {
					fullNameEdit.setText("");
					prefs.edit().putString("user_full_name", "").apply();
				}
				else {
					fullNameEdit.setText(ProfileDataHandler.profileInfo.name);
					prefs.edit().putString("user_full_name", ProfileDataHandler.profileInfo.name).apply();
				}
				if(TextUtils.isEmpty(ProfileDataHandler.profileInfo.email)) {
					prefs.edit().putString("user_email", "").apply();
					emailEdit.setText("");
				}
				else {
					prefs.edit().putString("user_email", ProfileDataHandler.profileInfo.email).apply();
					emailEdit.setText(ProfileDataHandler.profileInfo.email);
				}
				if(TextUtils.isEmpty(ProfileDataHandler.profileInfo.dateOfBirth)){
					prefs.edit().putString("user_dob", "").apply();
					dobEdit.setText("");
				}
				else {
					prefs.edit().putString("user_dob", ProfileDataHandler.profileInfo.dateOfBirth).apply();
					dobEdit.setText(ProfileDataHandler.profileInfo.dateOfBirth);
				}
			}else {
				// Any failure, including no network, clears all three fields and their cached
				// preferences.
				fullNameEdit.setText("");
				emailEdit.setText("");
				dobEdit.setText("");
				prefs.edit().putString("user_full_name", "").apply();
				prefs.edit().putString("user_email", "").apply();
				prefs.edit().putString("user_dob", "").apply();
			}
		}
	}

	@Override
		public void onDestroy() {
			// Deletes the temporary image file, if one was set, before the fragment is torn down.
			if(tempImageFile!=null){
				tempImageFile.delete();
			}
			super.onDestroy();
		}

	@Override
	public void onPause() {
		if (dialpadReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		}
		// From here on, showProgress does nothing and dismissProgress defers its work.
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Listens only for the dialpad intent action while in front.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		// Cleared before the deferred dismissal, otherwise dismissProgress would just defer again.
		isPaused = false;
		if (dismissOnResume)
			dismissProgress();
		super.onResume();
	}

	private boolean deleteFile(String filepath){
		File fdelete = new File(filepath);
		// Returns the result of File.delete, which is false when the file does not exist.
		return fdelete.delete();
	}

	/**
	 * Runs the checks in order and stops at the first failure with a toast: "abc" fails the
	 * length, "123456" is digits only, "abcdefg" has no digit, "abc123" passes. The current
	 * password in this.password signs the request, the argument is the new one.
	 */
	void validateAndChangePassword(String password) {
		if (TextUtils.isEmpty(password)){
			Toast.makeText(getActivity(), "Please enter a valid password", Toast.LENGTH_SHORT).show();
			return;
		}
		if(password.length() < 6){
			Toast.makeText(getActivity(), "Please insert a password with minimum length of six ", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isDigitsOnly(password)){
			Toast.makeText(getActivity(), "Please insert a password mix with minimum one letter ", Toast.LENGTH_LONG).show();
			return;
		}
		if(PasswordChecks.hasNoDigit(password)){
			Toast.makeText(getActivity(), "Please insert a password mix with minimum one digit ", Toast.LENGTH_LONG).show();
			return;
		}
		String passwordChangeUrl = SIPProvider.getInstance().billingUrl.toString() + "api/v2/passwordApi.jsp?";
		new PasswordUpdateTask(passwordChangeUrl, username, this.password, password).execute();
	}

	/**
	 * Changes the password: requests a nonce for the "changePassword" action, signs with a digest
	 * of nonce, username and the old password, and sends the new password XOR-encoded with the
	 * nonce and Base64-encoded.
	 */
	private class PasswordUpdateTask extends AsyncTask<String, Void, Integer> {
		private String url, passwordAction = "changePassword";
		private String apiVersion = "1";
		private String username, password, newPassword,encodedPassword;


		public PasswordUpdateTask(String url, String username, String password, String newPassword) {
			this.url = url;
			this.username = username;
			this.password = password;
			this.newPassword = newPassword;

		}

		@Override
		protected Integer doInBackground(String... vals) {
			int responseCode = -1;
			try {
				ProfileApiClient.NonceResponse nonceResponse = ProfileApiClient.requestNonce(url, passwordAction, username);
				if (nonceResponse != null) {
					responseCode = nonceResponse.statusCode;
					if (nonceResponse.nonce != null) {
						responseCode = -1;
						String NonceMD5 = ProfileDataHandler.md5Hex(nonceResponse.nonce, username, password);
						// XOR output can hold any char values; its bytes, taken in the platform
						// default charset, are Base64-encoded so the sent value is plain ASCII.
						encodedPassword = xorEncode(newPassword, nonceResponse.nonce);
						byte[] dataToSend = encodedPassword.getBytes();
						byte[] base64Data = Base64.encodeBase64(dataToSend);
						encodedPassword = new String(base64Data);
						System.out.println("encoded value nonce "+nonceResponse.nonce);
						ProfileApiClient.NonceResponse lastResponse = ProfileApiClient.changePassword(url, passwordAction, username, nonceResponse.nonce, encodedPassword, NonceMD5);
						Log.d("UpdatePassword","Response code and nonce After final Request: " + lastResponse.statusCode +
								" and " + lastResponse.nonce);
						responseCode = lastResponse.statusCode;
					}
				}

			} catch (Exception e) {
				Log.v("UpdatePassword", "" + e.getMessage());
			}
			return responseCode;
		}

		protected void onPreExecute() {
			showProgress("Please wait...");
		}

		@Override
		protected void onPostExecute(Integer integer) {
			dismissProgress();
			System.out.println("responsecode = "+integer);
			// On success the field, the in-memory password and the stored preference all take the
			// new password, so later requests sign with it.
			if(integer==0){
				if (isAdded())
					Toast.makeText(getActivity(), "Password update successful!", Toast.LENGTH_SHORT).show();
				passwordEdit.setText(newPassword);
				ProfileFragment.this.password = newPassword;
				prefs.edit().putString("password",newPassword).apply();

			}
			else if (isAdded()){
				Toast.makeText(getActivity(), "Sorry! Password update failed.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does nothing while paused, so there is then nothing for dismissProgress to close. The dialog
	 * is cancelable; cancelling it does not stop the task.
	 */
	private void showProgress(String message){
		if (isPaused){
			return;
		}
		progressDialog = ProgressDialog.show(getActivity(), "", message, true);
		progressDialog.setCancelable(true);
	}

	/**
	 * editId 0 shows only the email field, 1 only the mobile number, 2 only the password; other
	 * values show the layout without changing visibility. The local emailEdit and passwordEdit
	 * shadow the fields, so this.emailEdit is used to prefill.
	 */
	void showEditDialog(int editId) {
		final int EDIT_EMAIL = 0, EDIT_MOBILE = 1, EDIT_PASSWORD = 2;
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialogue_profile_edit);
		dialog.setCancelable(true);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
		EditText mobileNumber = (EditText) dialog.findViewById(R.id.mobileNumber);
		EditText emailEdit = (EditText) dialog.findViewById(R.id.emailID);
		EditText passwordEdit = (EditText) dialog.findViewById(R.id.password);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button edit = (Button) dialog.findViewById(R.id.edit);

		if (editId == EDIT_EMAIL) {
			mobileNumber.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			emailEdit.setVisibility(View.VISIBLE);
			dialogTitle.setText(getString(R.string.update_email));
			emailEdit.setText(this.emailEdit.getText().toString());
		}
		else if (editId == EDIT_MOBILE) {
			mobileNumber.setVisibility(View.VISIBLE);
			emailEdit.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			dialogTitle.setText(getString(R.string.update_mobile));
			mobileNumber.setText(prefs.getString("username",""));
		}
		else if (editId == EDIT_PASSWORD) {
			passwordEdit.setVisibility(View.VISIBLE);
			emailEdit.setVisibility(View.GONE);
			mobileNumber.setVisibility(View.GONE);
			dialogTitle.setText(getString(R.string.update_password));
			passwordEdit.setText(prefs.getString("password",""));
		}

		cancel.setOnClickListener(new DialogCancelListener(this,dialog));
		// The save listener gets the dialog's own input fields and the dialog, not the page's
		// fields.
		edit.setOnClickListener(new EditFieldSaveListener(this,editId,emailEdit, mobileNumber, passwordEdit,dialog));

		dialog.show();
	}


	/**
	 * Reformats a date string from the source pattern to the output pattern.
	 *
	 * @param dateString date in source format
	 * @param sourceFormat pattern of source format
	 * @param ouputFormat pattern of output format
	 * @return formatted date string, or an empty string if the date is null or cannot be parsed
	 */
	String formatDate(String dateString, String sourceFormat, String ouputFormat) {
		// SimpleDateFormat is lenient by default, so an out-of-range date rolls over instead of
		// failing: "19901301" with yyyyMMdd gives January 1st 1991. Only a real ParseException
		// yields the empty string.
		String reformattedString = "";
		if(dateString == null) return reformattedString;
		try {
			SimpleDateFormat dobFromDb = new SimpleDateFormat(sourceFormat, Locale.ENGLISH);
			Date dobDate = dobFromDb.parse(dateString);
			// The output format uses the default locale, while parsing uses English.
			SimpleDateFormat dobForPresenting = new SimpleDateFormat(ouputFormat);
			reformattedString = dobForPresenting.format(dobDate);
			Log.d("Jdoe", "Formatted Date " + reformattedString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reformattedString;
	}

	/**
	 * Reads the keys "fullname", "dateofbirth", "emailaddress", "profile_state" and "nationality",
	 * which differ from the "user_*" keys the save and fetch tasks write; onCreateView then
	 * overwrites name and email from "user_*" keys. With refreshList, the nationality list is
	 * reset to the one saved nationality.
	 */
	final void loadProfile(boolean refreshList) {

		String fullname = prefs.getString("fullname", "");
		String dateofbirth = prefs.getString("dateofbirth", "");
		String emailaddress = prefs.getString("emailaddress", "");
		String state = prefs.getString("profile_state", "");
		nationality = prefs.getString("nationality", getString(R.string.country_loading));
		nationalityId = prefs.getString("nationalityid", "");
		// With no saved gender, male is selected.
		boolean male_gender = prefs.getBoolean("MALE_GENDER",true);
		radioMale.setChecked(male_gender);
		radioFemale.setChecked(!male_gender);

		if(dateofbirth.length()>0) {
			// Source and output patterns are the same, so this only normalises the stored value;
			// unparseable text becomes empty.
			dateofbirth = formatDate(dateofbirth, "yyyyMMdd", "yyyyMMdd");
		}
		fullNameEdit.setText(fullname);
		dobEdit.setText(dateofbirth);

		emailEdit.setText(emailaddress);
		if (refreshList){
			nationalityList.clear();
			nationalityList.add(nationality);
		}
		stateEdit.setText(state);

	}

	/**
	 * The balance row, virtual number row and its separator view are always shown or hidden
	 * together.
	 */
	private void setBalanceVisibility(boolean show){
		if(show) {
			balanceLayout.setVisibility(View.VISIBLE);
			virtualNumberLayout.setVisibility(View.VISIBLE);
			virtualNumberView.setVisibility(View.VISIBLE);
		}
		else {
			balanceLayout.setVisibility(View.GONE);
			virtualNumberLayout.setVisibility(View.GONE);
			virtualNumberView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onForwardingNumberChanged(String message) {
	}

	@Override
	public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
	}

	@Override
	public void onDidsUpdated(ArrayList<DID> dids) {
		// Only logs; the list of DIDs is not shown here.
		Log.i("kirsten-did", "onDIDListResponse");
		if(dids!=null) {
			Log.i("kirsten-did", "onDIDListResponse dids " + dids.size());
		}
	}

	@Override
	public void onDidListLoaded(ArrayList<DID> dids) {
		Log.i("kirsten-did", "onUsersDidListResponse");
		// A null or empty list leaves the virtual number field as it was.
		if(dids!=null && dids.size()>0) {
			Log.i("kirsten-did", "onUsersDidListResponse dids " + dids.size());
			String number = dids.get(dids.size()-1).getDidNumber();
			// only the last DID of the list is shown
			virtualNumberEdit.setText(number);
		}
	}

	@Override
	public void onDidSelected(DID did) {

	}

	@Override
	public void onDidPurchased(DID did) {

	}

	/**
	 * Uses the platform EMAIL_ADDRESS pattern against the whole text; null is rejected.
	 */
	public boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Receives the action invoked by laucher (either camera or image selector).
	 * Invoke the crop image by uCrop, when after receiving proper response.
	 * @param requestCode the request from Launcher with relevant task identifier code
	 * @param resultCode the result of operation after completing the task
	 * @param data has the returned file source
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
System.out.println("onActivityResult Profile fragment");
		try{
			// Result of the chooser started with code 100.
			if (requestCode == 100) {
				System.out.println("REQUEST_CODE_IMAGE_CAPTURE_OR_SELECT");
				if (resultCode == Activity.RESULT_OK) {
					Log.d("Jdoe", "On activity result");
					// User may have decided not to take
					// the photo, so check if we have data
					boolean isCamera = false;
					// No data or no data URI means the camera app wrote to the EXTRA_OUTPUT file;
					// a gallery pick returns a content URI instead.
					if (data == null || data.getData() == null){
						isCamera = true;
					} else {
						final String action = data.getAction();
						if (action == null) {
							isCamera = false;
						} else {
							isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
						}
					}
					if (isCamera) {
						imageUri = cameraImageUri;
					} else {
						imageUri = data.getData();
						// A gallery pick leaves the file made for the camera unused, so it is
						// deleted.
						deleteFile(FilePathResolver.getPath(getActivity(), cameraImageUri));
					}
					Log.d("Jdoe", "Image uri " + imageUri);
					try {

						UCrop uCrop ;
						// The crop writes into cameraImageUri, square and at most 200 by 200
						// pixels. It is started with the activity, so the crop result goes to the
						// activity's onActivityResult.
						uCrop =
								UCrop.of(imageUri, cameraImageUri);
						uCrop.withAspectRatio(1, 1);
						uCrop.withMaxResultSize(200, 200);
						uCrop.start(getActivity());
					}catch (Exception e){
						Log.v("Jdoe","Crop File create exception: " + e.getMessage());
					}

				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getActivity(), getString(R.string.error_no_image_selected) , Toast.LENGTH_SHORT).show();
					// A cancelled pick also deletes the unused camera file.
					deleteFile(FilePathResolver.getPath(getActivity(), cameraImageUri));
				}
			}
			// This part runs for every request code, so a crop result routed here is handled even
			// though the first block skipped it.
			Activity activity = getActivity();
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					case UCrop.REQUEST_CROP:
						System.out.println("RESULT_OK REQUEST_CROP");
						final Uri path = UCrop.getOutput(data);
						imagePath = FilePathResolver.getPath(getActivity(), path);
						File checkIfExists = new File(imagePath);
						// The upload only starts if the resolved crop file exists on disk.
						if(checkIfExists.exists()) {
							new ProfilePictureManager(getActivity()).uploadProfilePicture(profilePictureUrl, profileImage, username, password, imagePath);
						}
						break;
					default:
						break;
				}
			}
			else if (resultCode == UCrop.RESULT_ERROR) {
				Toast.makeText(getActivity(),"cropping error", Toast.LENGTH_LONG).show();
			}

		}catch (Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * Same as the crop branch of onActivityResult, but uploads with the placeholder view passed as
	 * well.
	 */
	public void handleCropResult(Intent data){
		System.out.println("RESULT_OK REQUEST_CROP");
		final Uri path = UCrop.getOutput(data);
		imagePath = FilePathResolver.getPath(getActivity(), path);
		File checkIfExists = new File(imagePath);
		if(checkIfExists.exists()) {
			new ProfilePictureManager(getActivity()).uploadProfilePictureWithPlaceholder(profilePictureUrl, profileImage, username, password, imagePath, unknownProfileImage);
		}
	}

	private Button saveButton;

	/**
	 * XORs each char with the key char at the same index modulo the key length; with a 4-char key,
	 * message index 5 uses key index 1. An empty key with a non-empty message throws
	 * ArithmeticException from the modulo.
	 */
	private static String xorEncode(String message, String key) {
		StringBuilder encoded = new StringBuilder();
		for(int i=0; i< message.length(); i++) {
			char encocdingChar = key.charAt(i%key.length());
			char messageChar = message.charAt(i);
			encoded.append((char) (messageChar ^ encocdingChar));
		}
		return encoded.toString();
	}

	/**
	 * Loaded from preferences in onCreateView; password is replaced after a successful password
	 * change.
	 */
	private String username, password;
	public String uploadUrl;
/**
 * Same values as the local constants in showEditDialog.
 */
final int EDIT_EMAIL = 0, EDIT_MOBILE = 1, EDIT_PASSWORD = 2;
	public ProfileFragment() {
		// Computed when the fragment is constructed; this is the URL ProfileFetchTask uses.
		uploadUrl = SIPProvider.getInstance().billingUrl.toString() + "profilePictureHandler.do";
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so layout params from the container are not applied.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_profile_layout, null);
		prefs = getActivity().getSharedPreferences("MobileDialer",Context.MODE_PRIVATE);
		profileCompleted = prefs.getBoolean("profile_completed",true);
		username = prefs.getString("username","");
		password = prefs.getString("password","");
		virtualNumberLayout = rootView.findViewById(R.id.llVirtualNumber);
		balanceLayout = rootView.findViewById(R.id.llBalance);
		virtualNumberView = rootView.findViewById(R.id.viewVirtualNumber);
		if(profileCompleted) {
			setBalanceVisibility(true);
		}else
			setBalanceVisibility(false);
		balanceText = rootView.findViewById(R.id.profileAccountBalance);
		profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
		unknownProfileImage = rootView.findViewById(R.id.profile_image_unknown);

		profilePictureButton = (ImageButton) rootView.findViewById(R.id.profile_picture_chooser_button);
		profilePictureButton.setOnClickListener(new ProfileEditClickListener(this));
		emailEditButton = (ImageButton) rootView.findViewById(R.id.emailEditButton);
		emailEditButton.setOnClickListener(new EditEmailClickListener(this));
		usernameEditButton = (ImageButton) rootView.findViewById(R.id.usernameEditButton);
		usernameEditButton.setOnClickListener(new EditUsernameClickListener(this));
		passwordEditButton = (ImageButton) rootView.findViewById(R.id.passwordEditButton);
		passwordEditButton.setOnClickListener(new EditPasswordClickListener(this));
		rechargeButton = (ImageButton) rootView.findViewById(R.id.profileRechargeButton);
		rechargeButton.setOnClickListener(new BackToRootClickListener(this));

		fullNameEdit = (EditText) rootView.findViewById(R.id.profile_full_name);

		virtualNumberEdit = (EditText) rootView.findViewById(R.id.profileVirtualNumber);
		// The last purchased DID from the local database is shown directly; only when it is empty
		// is the DID list requested, whose answer arrives in onDidListLoaded.
		String didNumber = DataHelper.getInstance(getActivity()).getLastPurchasedDid();
		Log.i("kirsten-did", "profileFragment lastDID = "+didNumber);
		if(didNumber.length() >0) {
			virtualNumberEdit.setText(didNumber);
		}else {
			Log.i("kirsten-did", " profileFragment Call API to get DID");
			new DidListTask(2, 1, "", getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		dobEdit = (EditText) rootView.findViewById(R.id.profile_date_of_birth);
		dobEdit.setOnClickListener(new DateOfBirthFieldClickListener(this));

		datePickerButton = (ImageButton) rootView.findViewById(R.id.profile_activity_date_picker);
		datePickerButton.setOnClickListener(new DatePickerButtonClickListener(this));
		emailEdit = (EditText) rootView.findViewById(R.id.profile_email_address);

		usernameEdit = (EditText) rootView.findViewById(R.id.profile_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.profile_password);

		nationalitySpinner = (Spinner) rootView.findViewById(R.id.profile_nationality);
		nationalityList = new ArrayList<String>();
		stateEdit = (EditText) rootView.findViewById(R.id.profile_state);
		saveButton = (Button) rootView.findViewById(R.id.save_profile);
		saveButton.setOnClickListener(new SaveProfileClickListener(this));

		// Countries load asynchronously and are handed to SpinnerDataCallback.
		new ProfilePictureManager(getActivity()).fetchCountries(ProfilePictureManager.countryDataUrl,
				new SpinnerDataCallback(this));

		// Posted to the view's message queue, so it runs after onCreateView returns.
		profileImage.post(new ReloadProfileRunnable(this));

		radioMale = (RadioButton) rootView.findViewById(R.id.radio_male);
		radioFemale = (RadioButton) rootView.findViewById(R.id.radio_female);
		genderGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_gender);
		// Order matters: loadProfile fills from the older keys, the server fetch starts, then name
		// and email are overwritten from the "user_*" keys; the fetch result, delivered later on
		// the UI thread, overwrites them again.
		loadProfile(true);
		loadProfileFromServer();
		usernameEdit.setText(prefs.getString("username",""));
		passwordEdit.setText(prefs.getString("password",""));
		fullNameEdit.setText(prefs.getString("user_full_name",""));
		emailEdit.setText(prefs.getString("user_email",""));
		balanceText.setText(AppUtils.getBalanceText());

		return rootView;
	}

}
