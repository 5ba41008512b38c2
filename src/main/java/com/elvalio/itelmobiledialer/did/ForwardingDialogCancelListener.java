/*
 * Handles the dialog's Cancel button: it tells the listener, if one is set, so the switch is
 * turned back off, then dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.did;

import android.view.View;

class ForwardingDialogCancelListener implements View.OnClickListener {
    private final ForwardingNumberDialogFragment dialog;

    ForwardingDialogCancelListener(ForwardingNumberDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
