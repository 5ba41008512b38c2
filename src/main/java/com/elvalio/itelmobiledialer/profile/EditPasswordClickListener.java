/*
 * Sends a click to the fragment's shared edit dialog with action code 2, which
 * EditFieldSaveListener treats as a password change.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the password edit dialog (action 2).
 */
class EditPasswordClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    EditPasswordClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(2);
    }
}
