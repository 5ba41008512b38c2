/*
 * A click opens the owner fragment's edit dialog, passing 1 to showEditDialog.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class OpenUsernameDialogListener implements View.OnClickListener {

    OpenUsernameDialogListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(1);
    }

    final FirstProfileFragment owner;
}
