/*
 * Handles the result of the request that ForwardToggleListener sends when its button is unchecked;
 * only onForwardNumberUpdated does anything, and every other callback is empty. It hides the
 * fragment's loading view, chooses the status text by whether the returned number is empty, and
 * always schedules a refresh at the end.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

class ForwardStatusCallback implements DidActionCallback {
    final CompoundButton button;

    final ForwardToggleListener listener;

    ForwardStatusCallback(ForwardToggleListener forwardToggleListener, CompoundButton compoundButton) {
        this.listener = forwardToggleListener;
        this.button = compoundButton;
    }

    @Override
    public void onForwardNumberUpdated(String number) {
        this.listener.fragment.hideLoading();
        // TextUtils.isEmpty treats both null and "" as empty, and in that case the toggled button
        // is left as the user set it.
        if (TextUtils.isEmpty(number)) {
            this.listener.fragment.forwarderNumberView.setText(this.listener.fragment.getString(R.string.do_not_disturb_enabled));
        } else {
            // For a non-empty number the toggled button is checked again and the in-app forwarding
            // text is shown.
            this.button.setChecked(true);
            this.listener.fragment.forwarderNumberView.setText(this.listener.fragment.getString(R.string.in_app_forwarding));
            // The forwarding switch's listener is detached before setChecked(false), so turning it
            // off fires no forwarding handler.
            this.listener.fragment.forwardingSwitch.setOnCheckedChangeListener(null);
            this.listener.fragment.forwardingSwitch.setChecked(false);
            this.listener.fragment.scheduleStateUpdate();
        }
        this.listener.fragment.scheduleRefresh();
    }

    @Override
    public void onStatesLoaded(String[] countries, String[] states) {
    }

    @Override
    public void onCitiesLoaded(String[] cities, String[] numbers) {
    }

    @Override
    public void onAvailableDidsLoaded(ArrayList<DID> dids, String country) {
    }

    @Override
    public void onUserDidsLoaded(ArrayList<DID> userDids) {
    }

    @Override
    public void onDidPurchased(DID currentDid) {
    }

    @Override
    public void onDidUnsubscribed(DID did) {
    }

    @Override
    public void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray) {
    }

    @Override
    public void onRequestFailed(String output) {
    }
}
