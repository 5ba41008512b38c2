/*
 * Handles the broadcast whose update_info_status extra reports the result of a profile info
 * update. On success it copies the form values into the fragment's shared preferences and reloads
 * the profile. On failure it reloads the profile and refreshes the picture. Any other status is
 * ignored.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class InfoUpdateReceiver extends BroadcastReceiver {
    final ProfileFragment fragment;

    InfoUpdateReceiver(ProfileFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("com.elvalio.itelmobiledialer.message.update_info_status");
        // A null status, view or nationality value drops the broadcast, with nothing saved or
        // reloaded.
        if (fragment.fullNameEdit == null || fragment.emailEdit == null || fragment.dobEdit == null
                || fragment.nationality == null || fragment.nationalityId == null || status == null
                || fragment.stateEdit == null) {
            return;
        }
        Log.d("Mkhan", "Info updated broadcast received");
        if (status.equals("info_update_success")) {
            // Blank or whitespace-only text is stored as an empty string, so "  " saves as "".
            String fullname = "";
            if (fragment.fullNameEdit.getText().toString().trim().length() > 0)
                fullname = fragment.fullNameEdit.getText().toString().trim();

            String email = "";
            if (fragment.emailEdit.getText().toString().trim().length() > 0)
                email = fragment.emailEdit.getText().toString().trim();

            String dob = "";
            if (fragment.dobEdit.getText().toString().length() > 0) {
                // A picked date shows dashes; without them the text is reparsed in "yyyyMMdd".
                dob = fragment.formatDate(fragment.dobEdit.getText().toString().replaceAll("-", ""), "yyyyMMdd", "yyyyMMdd");
            }

            String state = "";
            if (fragment.stateEdit.getText().toString().trim().length() > 0)
                state = fragment.stateEdit.getText().toString().trim();

            // commit() writes synchronously, so the values are stored before loadProfile runs.
            fragment.prefs.edit().putString("fullname", fullname)
                    .putString("emailaddress", email)
                    .putString("dateofbirth", dob)
                    .putString("nationality", fragment.nationality)
                    .putString("nationalityid", fragment.nationalityId)
                    .putString("profile_state", state).commit();
            fragment.loadProfile(false);
        } else if (status.equals("info_update_failed")) {
            fragment.loadProfile(false);
            fragment.refreshProfilePicture();
        }
    }
}
