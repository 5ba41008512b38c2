/*
 * Sends a click to the fragment's shared edit dialog with action code 1, which
 * EditFieldSaveListener reads as a username edit.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the username edit dialog (action 1).
 */
class EditUsernameClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    EditUsernameClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(1);
    }
}
