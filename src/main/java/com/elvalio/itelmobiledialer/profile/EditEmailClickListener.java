/*
 * Sends a click to the fragment's shared edit dialog with action code 0, which
 * EditFieldSaveListener reads as an email edit.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the email edit dialog (action 0).
 */
class EditEmailClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    EditEmailClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(0);
    }
}
