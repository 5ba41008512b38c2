/*
 * Broadcast receiver that reacts to the outcome of a profile info update. On "info_update_success"
 * it copies the fragment's current field texts and nationality values into shared preferences,
 * then calls loadSavedProfile. On "info_update_failed" it writes nothing and calls
 * loadSavedProfile and loadProfilePicture. Nothing happens if the status extra is missing or any
 * checked field or value is null.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ProfileUpdateReceiver extends BroadcastReceiver {


    ProfileUpdateReceiver(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info_status");
        if (owner.fullNameField != null && owner.emailField != null && owner.dateOfBirthField != null &&
                owner.nationalityValue != null && owner.nationalityIdValue != null && status != null &&
                owner.stateField != null) {
            Log.d("Jdoe", "Info updated broadcast received");
            if (status.equals("info_update_success")) {
                String name = "";
                String emailAddress = "";
                String dateOfBirth = "";
                String state = "";
                // Trimmed texts are stored, and blank or whitespace-only fields are stored as "".
                if (owner.fullNameField.getText().toString().trim().length() > 0) {
                    name = owner.fullNameField.getText().toString().trim();
                }
                if (owner.emailField.getText().toString().trim().length() > 0) {
                    emailAddress = owner.emailField.getText().toString().trim();
                }
                if (owner.dateOfBirthField.getText().toString().length() > 0) {
                    // Parsing and formatting with the same pattern normalises the text (a picked
                    // date's dashes dropped) and gives "" for a date that will not parse.
                    dateOfBirth = owner.formatDate(owner.dateOfBirthField.getText().toString().replaceAll("-", ""), "yyyyMMdd",
                            "yyyyMMdd");
                }
                if (owner.stateField.getText().toString().trim().length() > 0) {
                    state = owner.stateField.getText().toString().trim();
                }
                // commit writes the batch to disk before returning, unlike apply. The nationality
                // and its id are stored as the fragment holds them, untrimmed.
                owner.preferences.edit()
                        .putString("fullname", name)
                        .putString("emailaddress", emailAddress)
                        .putString("dateofbirth", dateOfBirth)
                        .putString("nationality", owner.nationalityValue)
                        .putString("nationalityid", owner.nationalityIdValue)
                        .putString("profile_state", state)
                        .commit();
                owner.loadSavedProfile(false);
            } else if (status.equals("info_update_failed")) {
                // On failure no preference is written before the reload and the picture refresh.
                owner.loadSavedProfile(false);
                owner.loadProfilePicture();
            }
        }
    }
    final FirstProfileFragment owner;
}
