/*
 * Click handler for a view inside a dialog: any click dismisses the dialog given to the
 * constructor and reads nothing from it.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {

    CloseDialogListener(FirstProfileFragment profileFragment, Dialog dialog) {
        this.owner = profileFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
    final FirstProfileFragment owner;
    final Dialog dialog;
}
