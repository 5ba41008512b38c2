/*
 * Opens the country selection screen from the forwarding-number dialog when its country row is
 * tapped.
 */
package com.elvalio.itelmobiledialer.did;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.util.CountrySelectionActivity;

class CountryPickerClickListener implements View.OnClickListener {
    private final ForwardingNumberDialogFragment dialog;

    CountryPickerClickListener(ForwardingNumberDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.getActivity(), CountrySelectionActivity.class);
        // Started through the dialog fragment so that its onActivityResult receives the chosen
        // country; 5000 is the request code it checks for.
        dialog.startActivityForResult(intent, 5000);
    }
}
