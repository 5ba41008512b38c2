/*
 * Applies text from the shared edit dialog when its save control is clicked, with the action code
 * choosing the target. Action 0 copies the trimmed email into the profile email field and 1 copies
 * the trimmed username. Action 2 passes the trimmed password to the fragment for validation, and
 * any other code changes nothing.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class EditFieldSaveListener implements View.OnClickListener {
    final ProfileFragment fragment;
    final int action;
    final EditText emailText;
    final EditText usernameText;
    final EditText passwordText;
    final Dialog dialog;

    EditFieldSaveListener(ProfileFragment fragment, int action, EditText emailText, EditText usernameText,
                          EditText passwordText, Dialog dialog) {
        this.fragment = fragment;
        this.action = action;
        this.emailText = emailText;
        this.usernameText = usernameText;
        this.passwordText = passwordText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            fragment.emailEdit.setText(emailText.getText().toString().trim());
        } else if (action == 1) {
            fragment.usernameEdit.setText(usernameText.getText().toString().trim());
        } else if (action == 2) {
            fragment.validateAndChangePassword(passwordText.getText().toString().trim());
        }

        // Dismissal runs for every action code, including 2, whatever validateAndChangePassword
        // does with the password.
        dialog.dismiss();
    }
}
