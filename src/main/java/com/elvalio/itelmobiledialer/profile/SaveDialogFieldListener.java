/*
 * Save button of the single-field edit dialog, where the index chooses which input is used. 0
 * copies the trimmed email into the fragment's email field, 1 copies the username into its
 * username field, and 2 passes the password to submitPasswordChange.
 */
package com.elvalio.itelmobiledialer.profile;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class SaveDialogFieldListener implements View.OnClickListener {

    SaveDialogFieldListener(FirstProfileFragment profileFragment, int fieldId, EditText emailField, EditText
            usernameField, EditText passwordField, Dialog dialog) {
        this.owner = profileFragment;
        this.index = fieldId;
        this.firstField = emailField;
        this.secondField = usernameField;
        this.thirdField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            owner.emailField.setText(firstField.getText().toString().trim());
        } else if (index == 1) {
            owner.usernameField.setText(secondField.getText().toString().trim());
        } else if (index == 2) {
            owner.submitPasswordChange(thirdField.getText().toString().trim());
        }
        // Runs for every index, so an unknown index closes the dialog and changes nothing.
        dialog.dismiss();
    }
    final FirstProfileFragment owner;
    final int index;
    final EditText firstField;
    final EditText secondField;
    final EditText thirdField;
    final Dialog dialog;
}
