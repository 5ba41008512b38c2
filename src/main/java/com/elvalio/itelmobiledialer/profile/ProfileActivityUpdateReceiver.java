/*
 * Reacts to the profile update status carried in the broadcast intent's extra. On success it saves
 * the activity's current field values into its shared preferences and repopulates the fields. On
 * failure it repopulates the fields and reloads the profile picture without saving anything. Any
 * other status does nothing.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ProfileActivityUpdateReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    ProfileActivityUpdateReceiver(ProfileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String infoUpdateStatus = intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info_status");
        // Returns early if any field view, either nationality value or the status extra is null.
        // This way a broadcast that arrives before the activity has set these up is ignored.
        if (activity.fullNameField == null || activity.emailField == null ||
                activity.dobField == null || activity.nationality == null || activity.nationalityId == null ||
                infoUpdateStatus==null||activity.stateField==null) {
            return;
        }

        String fullname = "";
        String email = "";
        String DOB = "";
        String state = "";
        Log.d("Mkhan", "Info updated broadcast received");
        if (infoUpdateStatus.equals("info_update_success")) {
            if (activity.fullNameField.getText().toString().trim().length() > 0)
                fullname = activity.fullNameField.getText().toString().trim();
            if (activity.emailField.getText().toString().trim().length() > 0)
                email = activity.emailField.getText().toString().trim();
            // Dashes are stripped first, so a field showing 2000-03-15 becomes 20000315 before
            // reformatDate, which gets the same input and output pattern. A blank name, email,
            // date or state is saved as an empty string.
            if (activity.dobField.getText().toString().length() > 0)
                DOB = activity.reformatDate(activity.dobField.getText().toString().replaceAll("-", ""), "yyyyMMdd", "yyyyMMdd");
            if (activity.stateField.getText().toString().trim().length() > 0)
                state=activity.stateField.getText().toString().trim();

            // commit writes synchronously, so all six values are stored before populateFields is
            // called.
            activity.prefs.edit().putString("fullname", fullname).putString("emailaddress", email)
                    .putString("dateofbirth", DOB).putString("nationality", activity.nationality)
                    .putString("nationalityid", activity.nationalityId)
                    .putString("profile_state",state).commit();
            activity.populateFields(false);
        } else if (infoUpdateStatus.equals("info_update_failed")) {
            activity.populateFields(false);
            activity.loadProfilePicture();
        }
    }
}
