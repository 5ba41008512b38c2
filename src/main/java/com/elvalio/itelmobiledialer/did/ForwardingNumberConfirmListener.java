/*
 * Builds the forwarding number from the dialog's country code and typed number, hands it to the
 * listener and closes the dialog; an entry that is empty after trimming only shows a toast and
 * keeps the dialog open.
 */
package com.elvalio.itelmobiledialer.did;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

class ForwardingNumberConfirmListener implements View.OnClickListener {
    private final ForwardingNumberDialogFragment dialog;

    ForwardingNumberConfirmListener(ForwardingNumberDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!dialog.numberInput.getText().toString().trim().isEmpty()) {
            if (dialog.listener != null) {
                String number = dialog.numberInput.getText().toString().trim();
                // Only one leading zero is dropped: with code "+44" and input "07700900123" the
                // result is "+447700900123".
                if (number.startsWith("0")) {
                    number = number.substring(1);
                }

                String forwardingNumber = dialog.countryCodeText.getText().toString() + number;
                Log.d("ForwardingNumber", "onClick: " + forwardingNumber);
                dialog.listener.onForwardingNumberEntered(forwardingNumber);
            }

            // Dismisses even when no listener is set.
            dialog.dismiss();
        } else {
            Toast.makeText(dialog.getActivity(), "Number cannot be empty", Toast.LENGTH_SHORT).show();
        }
    }
}
