package com.elvalio.itelmobiledialer.didNew;

import android.widget.CompoundButton;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

/**
 * Callback for the request that routes calls to the app (forwarding to the username); the
 * counterpart of ForwardStatusCallback. Only the update result is used.
 */
class EnableForwardCallback implements DidActionCallback {
    /**
     * The switch whose change sent the request; it is turned back off when the request is refused.
     */
    final CompoundButton button;

    final ForwardToggleListener listener;

    EnableForwardCallback(ForwardToggleListener forwardToggleListener, CompoundButton compoundButton) {
        this.listener = forwardToggleListener;
        this.button = compoundButton;
    }

    @Override
    public void onForwardNumberUpdated(String number) {
        this.listener.fragment.hideLoading();
        // Calls reach the app when the server now forwards to the username; otherwise the server
        // kept its old route and the switch goes back off.
        if (number.replaceAll("\\D", "").equalsIgnoreCase(this.listener.fragment.username.replaceAll("\\D", ""))) {
            this.listener.fragment.forwarderNumberView.setText(this.listener.fragment.getString(R.string.in_app_forwarding));
            // The listener is removed first, so unchecking the switch in code sends no new
            // request.
            this.listener.fragment.forwardingSwitch.setOnCheckedChangeListener(null);
            this.listener.fragment.forwardingSwitch.setChecked(false);
            this.listener.fragment.scheduleStateUpdate();
        } else {
            this.button.setChecked(false);
        }
        // A refresh is scheduled on both outcomes.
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
    public void onDidPurchased(DID did) {
    }

    @Override
    public void onDidUnsubscribed(DID did) {
    }

    @Override
    public void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray) {
    }

    @Override
    public void onRequestFailed(String message) {
    }
}
