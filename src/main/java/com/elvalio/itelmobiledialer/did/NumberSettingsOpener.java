/*
 * Links the background number list to RootActivity.showFragment. open starts a list request, and
 * the reply on the main thread either shows a toast or opens the settings fragment. Only
 * onDidListLoaded acts; the other callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.did;

import android.os.Bundle;
import android.widget.Toast;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.didNew.DID;

import java.util.ArrayList;

/**
 * RootActivity's entry to the number settings: reads the user's numbers and opens
 * GlobalNumberSettingsFragment for the last of them, as ProfileFragment picks one.
 */
public class NumberSettingsOpener implements DidEventListener {
    private final RootActivity activity;

    public NumberSettingsOpener(RootActivity activity) {
        this.activity = activity;
    }

    public void open() {
        // Service 2, type 1 is the list request. The String constructor does not use the "" it is
        // given.
        new DidListTask(2, 1, "", activity, this).execute();
    }

    @Override
    public void onDidListLoaded(ArrayList<DID> didArrayList) {
        // An empty list also comes back when the server list could not be read or the request was
        // not service 2, so both show this toast.
        if (didArrayList.isEmpty()) {
            Toast.makeText(activity, R.string.did_no_numbers, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle arguments = new Bundle();
        // DID is Serializable, so it goes into the arguments under "did". The last number in
        // server order is the one shown.
        arguments.putSerializable("did", didArrayList.get(didArrayList.size() - 1));
        GlobalNumberSettingsFragment fragment = new GlobalNumberSettingsFragment();
        fragment.setArguments(arguments);
        activity.showFragment(fragment);
    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResult) {
    }

    @Override
    public void onDidSelected(DID did) {
    }

    @Override
    public void onForwardingNumberChanged(String forwardingNumber) {
    }

    @Override
    public void onDidsUpdated(ArrayList<DID> netDids) {
    }

    @Override
    public void onDidPurchased(DID did) {
    }
}
