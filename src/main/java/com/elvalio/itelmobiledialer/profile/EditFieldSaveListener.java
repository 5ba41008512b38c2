package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * action picks the target field: 0, 1 or 2; any other value only dismisses.
 */
class EditFieldSaveListener implements View.OnClickListener {
    final ProfileFragment fragment;
    final int action;
    final EditText nameText;
    final EditText emailText;
    final EditText thirdText;
    final Dialog dialog;

    EditFieldSaveListener(ProfileFragment fragment, int action, EditText nameText, EditText emailText,
                          EditText thirdText, Dialog dialog) {
        this.fragment = fragment;
        this.action = action;
        this.nameText = nameText;
        this.emailText = emailText;
        this.thirdText = thirdText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Action 0 reads nameText but writes emailEdit, and action 1 reads emailText but writes
        // usernameEdit; keep these pairings in step with showEditDialog.
        if (action == 0) {
            fragment.emailEdit.setText(nameText.getText().toString().trim());
        } else if (action == 1) {
            fragment.usernameEdit.setText(emailText.getText().toString().trim());
        } else if (action == 2) {
            fragment.validateAndChangePassword(thirdText.getText().toString().trim());
        }

        // Dismisses even when no field was written.
        dialog.dismiss();
    }
}
