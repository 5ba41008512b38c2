/*
 * Settings screen for one purchased DID, passed in as the "did" argument: it shows the number, the
 * call-forwarding state and the do-not-disturb state, and offers unsubscribe and call history.
 * Switch listeners are held in fields so they can be detached before the code sets a switch and
 * reattached half a second later by posted Runnables; neither switch has a listener until its
 * first state has been set. Helper classes in the package read its package-private fields and call
 * its methods, and the task objects are given this fragment, which implements both callback
 * interfaces. The username from shared preferences is compared with the forwarded number to tell
 * in-app forwarding apart from forwarding to a phone number.
 */
package com.elvalio.itelmobiledialer.did;

import com.elvalio.itelmobiledialer.didNew.DID;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import java.util.ArrayList;

public class GlobalNumberSettingsFragment extends Fragment implements View.OnClickListener, DidEventListener, DndStateListener {
    /**
     * The current DID; it is null when the argument is missing, in which case the cancel and call
     * history buttons do nothing.
     */
    DID did;

    private TextView didNumberText;
    private TextView expireInText;
    private TextView didCallHistoryButton;
    private TextView forwarderNumberText;
    private ImageButton backButton;
    private Button cancelButton;
    String username;
    private String password;
    SharedPreferences prefs;
    SwitchButton doNotDisturbSwitch;
    SwitchButton callForwardingSwitch;
    private DidSelectionListener didSelectionListener;
    String logTag = "GlobalNumberSettings";
    /**
     * Kept as fields so the same instances can be reattached after being set to null around
     * programmatic switch changes.
     */
    SwitchButton.OnCheckedChangeListener callForwardingListener = new CallForwardingCheckListener(this);
    SwitchButton.OnCheckedChangeListener doNotDisturbListener = new DndCheckListener(this);
    /**
     * True while a forwarding-number dialog is open; set in showForwardingNumberDialog and cleared
     * by ForwardingDialogHandler.onDismiss.
     */
    boolean forwardingDialogShowing;


    private void loadDidFromArguments() {
        // getArguments() must be non-null here; only the "did" entry is read.
        did = (DID) getArguments().getSerializable("did");

        if (did == null) {
            return;
        }
        didNumberText.setText(did.getDidNumber());
        Log.d(logTag, "getBundle: " + did.getForwardedNumber());
        // The forwarding switch has no listener yet at this point, so setting it from the loaded
        // state opens no dialog; the listener is attached half a second later.
        refreshForwardingState();
        restoreForwardingSwitchDelayed();
        // Queries the do-not-disturb state for this DID; the doNotDisturbSwitch listener is
        // attached only by the delayed Runnables posted from onDndStatusLoaded and
        // onDndUpdateFailed.
        new DndUpdateTask(6, 0, getActivity(), this, did.getDidID(), false).execute();
    }

    /**
     * Chooses the switch state and label from the forwarded number, comparing both sides after
     * stripping non-digits. With username "15550001111": "+1 555 000 1111" turns the switch on and
     * shows that number; "15550001111" turns it off and shows "In App Forwarding"; "447700900123"
     * turns it on and shows "+447700900123". An empty number turns the switch off and leaves the
     * label as it was.
     */
    private void refreshForwardingState() {
        if (did.getForwardedNumber().isEmpty()) {
            callForwardingSwitch.setChecked(false);
        } else if (did.getForwardedNumber()
                .replaceAll("\\D", "")
                .equalsIgnoreCase(username.replaceAll("\\D", ""))) {
            // Forwarding to the user's own number without "+" means in-app forwarding
            if (did.getForwardedNumber().startsWith("+")) {
                callForwardingSwitch.setChecked(true);
                forwarderNumberText.setText(did.getForwardedNumber());
            } else {
                callForwardingSwitch.setChecked(false);
                forwarderNumberText.setText("In App Forwarding");
            }
        } else {
            if (did.getForwardedNumber().isEmpty() || did.getForwardedNumber().startsWith("+")) {
                forwarderNumberText.setText(did.getForwardedNumber());
            } else {
                forwarderNumberText.setText("+" + did.getForwardedNumber().trim());
            }
            callForwardingSwitch.setChecked(true);
        }
    }


    /**
     * Posts CallForwardingListenerRestoreTask on a Handler tied to the calling thread's looper.
     * Each place that detaches the forwarding listener, or has not attached it yet, ends with this
     * call.
     */
    final void restoreForwardingSwitchDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new CallForwardingListenerRestoreTask(this), 500);     // 0.5 second delay
    }

    /**
     * Reached when the user turns forwarding off; Yes sends the update and No turns the switch
     * back on.
     */
    final void showDisableForwardingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert");

        String message = "Do you want to disable forwarding number?";
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.yes_button, new DisableForwardingConfirmListener(this));
        builder.setNegativeButton(R.string.no_button, new ForwardingRevertClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    final void showForwardingNumberDialog() {
        // Blocks a second dialog if the switch fires again before the first one is dismissed.
        if (forwardingDialogShowing) return;
        forwardingDialogShowing = true;

        ForwardingNumberDialogFragment dialogFragment = new ForwardingNumberDialogFragment();
        dialogFragment.setForwardingListener(new ForwardingDialogHandler(this));
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        } else if (view == cancelButton && did != null) {
            confirmUnsubscribe(did);
        } else if (view == didCallHistoryButton && did != null) {
            Intent didCallHistoryIntent = new Intent(getActivity(), DidCallHistoryActivity.class);
            didCallHistoryIntent.putExtra("didnumber", did.getDidNumber());

            startActivity(didCallHistoryIntent);
        }
    }


    private void bindViews(View view) {
        didNumberText = view.findViewById(R.id.did_number);
        expireInText = view.findViewById(R.id.expire_in);
        didCallHistoryButton = view.findViewById(R.id.did_call_history);
        forwarderNumberText = view.findViewById(R.id.forwarder_number);
        backButton = view.findViewById(R.id.back_button);
        cancelButton = view.findViewById(R.id.cancel);
        doNotDisturbSwitch = view.findViewById(R.id.do_not_disturb_switch);
        callForwardingSwitch = view.findViewById(R.id.call_forwarding_switch);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        didCallHistoryButton.setOnClickListener(this);
        // The root layout is registered as well, which makes it clickable; onClick has no branch
        // for it, so its taps do nothing.
        view.findViewById(R.id.root_layout).setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_global_number_settings, container, false);
        // bindViews runs first because loadDidFromArguments writes to the bound views.
        bindViews(view);
        // Preferences are read before loadDidFromArguments because refreshForwardingState compares
        // against username.
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        loadDidFromArguments();

        return view;
    }

    void requestUnsubscribe(DID did) {
        // Starts the unsubscribe request for the given DID; it is called from the confirm dialog's
        // Yes button.
        new DidListTask(2, 4, did, getActivity(), this).execute();
    }

    private void confirmUnsubscribe(DID did) {
        // The DID number is shown in bold and in colour through Html.fromHtml; No just closes the
        // dialog.
        String message = "<b>" + "<font color=#7E1418 size=20>" + did.getDidNumber() + "</font></b><br/><br/>Do you want to unsubscribe this number";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert");
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(R.string.yes_button, new UnsubscribeConfirmListener(this, did));
        builder.setNegativeButton(R.string.no_button, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The list, permission, selection and bulk update callbacks take no action on this screen.
     */
    @Override
    public void onDidListLoaded(ArrayList<DID> didArrayList) {

    }

    @Override
    public void onRequestPermissionsResult(String[] permissions, int[] grantResult) {

    }

    @Override
    public void onDidSelected(DID did) {

    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Detaches the listener so that the switch changes below open no dialog, and stores the new
     * number on the DID. It then picks the switch state and toast by the same rules as
     * refreshForwardingState, calls that method to set the label, and restores the listener after
     * the delay. An empty number shows "Call Forwarding Disabled".
     */
    @Override
    public void onForwardingNumberChanged(String number) {
        callForwardingSwitch.setOnCheckedChangeListener(null);
        did.setForwardedNumber(number);
        if (number.isEmpty()) {
            callForwardingSwitch.setChecked(false);
            Toast.makeText(getActivity(), "Call Forwarding Disabled", Toast.LENGTH_SHORT).show();
        } else if (did.getForwardedNumber()
                .replaceAll("\\D", "")
                .equalsIgnoreCase(username.replaceAll("\\D", ""))) {
            if (did.getForwardedNumber().startsWith("+")) {
                Toast.makeText(getActivity(), "Call Forwarding Enabled", Toast.LENGTH_SHORT).show();
                callForwardingSwitch.setChecked(true);
            } else {
                callForwardingSwitch.setChecked(false);
                Toast.makeText(getActivity(), "Call Forwarding Disabled", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Call Forwarding Enabled", Toast.LENGTH_SHORT).show();
            callForwardingSwitch.setChecked(true);
        }

        refreshForwardingState();
        restoreForwardingSwitchDelayed();
    }


    @Override
    public void onDidsUpdated(ArrayList<DID> netDids) {

    }

    /**
     * After a purchase, updates the RootActivity title, pops the back stack and hands the DID to
     * didSelectionListener; the host activity must be a RootActivity.
     */
    @Override
    public void onDidPurchased(DID did) {
        ((RootActivity) getActivity()).updateTitle(getString(R.string.buy_virtual_number_title), 7);
        getActivity().getSupportFragmentManager().popBackStack();
        didSelectionListener.onDidPicked(did);

    }

    @Override
    public void onDoNotDisturbEnabled(boolean userAction) {
        showToast("'Do not Disturb' enabled ");
    }

    @Override
    public void onDoNotDisturbDisabled(boolean userAction) {
        showToast("'Do not Disturb' disabled ");
    }

    @Override
    public void onDndStatusLoaded(String dndStatus) {
        // The listener is detached so that setting the loaded state sends no update;
        // DndListenerRestoreTask reattaches it.
        doNotDisturbSwitch.setOnCheckedChangeListener(null);
        // Status "0" shows as on, matching DndCheckListener, which sends 0 when the switch is
        // turned on.
        if (dndStatus.equals("0")) {
            doNotDisturbSwitch.setChecked(true);
        } else {
            doNotDisturbSwitch.setChecked(false);
        }

        Handler handler = new Handler();
        handler.postDelayed(new DndListenerRestoreTask(this), 500);     // 0.5 second delay
    }

    @Override
    public void onDndUpdateFailed(boolean userAction) {
        showToast("Failed");
        doNotDisturbSwitch.setOnCheckedChangeListener(null);
        // The user's flip has already moved the switch, so inverting its current state restores
        // the previous one; the listener is off meanwhile, so this sends no second update.
        doNotDisturbSwitch.setChecked(!doNotDisturbSwitch.isChecked());
        Handler handler = new Handler();
        handler.postDelayed(new DndListenerResetTask(this), 500);     // 0.5 second delay
    }


    /**
     * Receives the DID once a purchase completes on this screen.
     */
    public interface DidSelectionListener {
        void onDidPicked(DID did);
    }

    /**
     * Implemented by ForwardingDialogHandler; ForwardingNumberDialogFragment calls
     * onForwardingNumberEntered from OK, onCancel from Cancel, and onDismiss on each dismissal.
     */
    public interface ForwardingDialogListener {
        void onForwardingNumberEntered(String forwardingNumber);

        void onCancel();

        void onDismiss();
    }
}
