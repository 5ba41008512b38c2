/*
 * Click handler that opens the fragment's edit dialog with index 2, the value
 * SaveDialogFieldListener maps to a password change.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class OpenPasswordDialogListener implements View.OnClickListener {

    OpenPasswordDialogListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(2);
    }

    final FirstProfileFragment owner;
}
