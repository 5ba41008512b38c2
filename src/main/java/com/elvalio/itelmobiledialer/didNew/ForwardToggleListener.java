/*
 * Turns a compound-button toggle into a DID update request. Checked sends the fragment's username
 * as the destination and reports to EnableForwardCallback. Unchecked sends an empty destination
 * and reports to ForwardStatusCallback. The fragment's loading view is shown before either
 * request.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.widget.CompoundButton;

class ForwardToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DidSettingsFragment fragment;

    ForwardToggleListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Detaching the button's listener first means later setChecked calls on it, including
        // those made by the callbacks, fire nothing. Nothing in this class attaches it again.
        buttonView.setOnCheckedChangeListener(null);
        if (isChecked) {
            this.fragment.showLoading();
            new DidRequestTask(2, 3, new DID(this.fragment.did.getDidID(), this.fragment.did.getDidOwner(), this.fragment.did.getDidNumber(), this.fragment.username, this.fragment.did.getExpireDate(), this.fragment.did.getExpireAfterInSec()), this.fragment.getActivity(), new EnableForwardCallback(this, buttonView)).execute();
            return;
        }
        this.fragment.showLoading();
        new DidRequestTask(2, 3, new DID(this.fragment.did.getDidID(), this.fragment.did.getDidOwner(), this.fragment.did.getDidNumber(), "", this.fragment.did.getExpireDate(), this.fragment.did.getExpireAfterInSec()), this.fragment.getActivity(), new ForwardStatusCallback(this, buttonView)).execute();
    }
}
