package com.elvalio.itelmobiledialer.did;

import com.elvalio.itelmobiledialer.didNew.DID;

/**
 * Receives results from the forwarding number dialog and turns them into a server update or a
 * switch revert.
 */
class ForwardingDialogHandler implements GlobalNumberSettingsFragment.ForwardingDialogListener {
    private final GlobalNumberSettingsFragment fragment;

    ForwardingDialogHandler(GlobalNumberSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForwardingNumberEntered(String number) {
        // Copies the current DID but replaces its forwarded number with the one entered; the
        // number already carries the country code.
        DID updated = new DID(fragment.did.getDidID(), fragment.did.getDidOwner(), fragment.did.getDidNumber(), number, fragment.did.getExpireDate());
        new DidListTask(2, 3, updated, fragment.b(), fragment).execute();
    }

    @Override
    public void onCancel() {
        // Detach first so unchecking the switch does not open the disable dialog.
        fragment.callForwardingSwitch.setOnCheckedChangeListener(null);
        fragment.callForwardingSwitch.setChecked(false);
        fragment.restoreForwardingSwitchDelayed();
    }

    @Override
    public void onDismiss() {
        // Clears the guard so showForwardingNumberDialog can open the dialog again.
        fragment.forwardingDialogShowing = false;
    }
}
