/*
 * Click handler that opens the fragment's edit dialog with index 0, the value
 * SaveDialogFieldListener maps to the email field.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class OpenEmailDialogListener implements View.OnClickListener {

    OpenEmailDialogListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.showEditDialog(0);
    }

    final FirstProfileFragment owner;
}
