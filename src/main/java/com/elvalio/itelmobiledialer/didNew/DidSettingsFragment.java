/*
 * Shows one DID's settings: its number, its expiry date, switches for call forwarding and in-app
 * receiving, and an unsubscribe button. onCreateView binds the views, reads the DID from the "did"
 * argument and the credentials from the "MobileDialer" preferences, then fills the views and sets
 * the switch states. Forwarding changes and unsubscribes run through DidRequestTask with this
 * fragment passed in. onForwardNumberUpdated and onDidUnsubscribed then update the views or finish
 * the activity. Switch listeners are removed before programmatic setChecked calls, and delayed
 * runnables are posted afterwards. dialogShowing keeps at most one confirmation dialog open.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.util.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DidSettingsFragment extends Fragment
    implements View.OnClickListener, DidActionCallback, DidActionListener
{
    String logTag = "DidSettings";
    TextView forwarderNumberView;
    private View cancelView;
    private TextView didNumberView;
    private TextView didNumberHeaderView;
    private TextView expireView;
    private ProgressBar progressBar;
    DID did;
    String username;
    private String password;
    private SwitchCompat callReceiveSwitch;
    SwitchCompat forwardingSwitch;
    SwitchCompat inAppSwitch;
    /**
     * Set to true when a confirmation dialog opens and cleared by a dismiss listener. While it is
     * true, confirmUnsubscribe and confirmDisableForwarding return without showing anything.
     */
    boolean dialogShowing;
    /**
     * Kept as fields so the same listener instances can be attached again after
     * setOnCheckedChangeListener(null). syncInAppSwitch attaches inAppSwitchListener.
     */
    CompoundButton.OnCheckedChangeListener inAppSwitchListener = new ForwardToggleListener(this);
    CompoundButton.OnCheckedChangeListener forwardingSwitchListener = new ForwardCheckListener(this);
    private CompoundButton.OnCheckedChangeListener callReceiveSwitchListener = new LogCheckListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the answer from ForwardingNumberSettingsActivity, which openForwardingSettings
        // starts with the same request code. The chosen number arrives as the intent's data URI
        // string.
        if (requestCode == 101755)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                showLoading();
                String forwardNumber = data.getData().toString();
                // Copies the current DID with only the forwarded number replaced, after
                // AppUtils.toPhoneNumber converts it. this.did is not changed here;
                // onForwardNumberUpdated later sets its forwarded number.
                DID updatedDid = new DID(this.did.getDidID(),
                    this.did.getDidOwner(),
                    this.did.getDidNumber(),
                    AppUtils.toPhoneNumber(getActivity(), forwardNumber),
                    this.did.getExpireDate(), this.did.getExpireAfterInSec());

                // The loading state turned on above is undone only by hideLoading, which
                // onForwardNumberUpdated and onDidUnsubscribed call.
                new DidRequestTask(2, 3, updatedDid, getActivity(), this).execute();
            }
            else
            {
                // On cancel the forwarding switch goes back off. Its listener is removed first so
                // this programmatic uncheck does not fire ForwardCheckListener.
                // scheduleStateUpdate then posts RestoreToggleListener after 500 ms.
                this.forwardingSwitch.setOnCheckedChangeListener(null);
                this.forwardingSwitch.setChecked(false);
                scheduleStateUpdate();
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        // Only the cancel icon acts. bindViews also gives this listener to the root layout, and
        // those taps match no branch, so they do nothing.
        if (v.getId() == R.id.iv_cancel)
        {
            confirmUnsubscribe(this.did);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The order matters here. bindViews must run before populateViews and syncInAppSwitch
        // touch the views, and loadArguments must set did and username before either of them reads
        // those fields.
        View root = inflater.inflate(R.layout.activity_global_number_settings_stv, container, false);
        bindViews(root);
        loadArguments();
        populateViews();
        initSwitchState();
        syncInAppSwitch();

        return root;
    }

    private void initSwitchState()
    {
        // Nothing is applied to the call-receive switch here.
        if (this.did != null && this.callReceiveSwitch != null)
        {
        }
    }

    private void loadArguments()
    {
        Bundle arguments = getArguments();
        // A missing bundle or a missing "did" entry leaves did null.
        this.did = arguments == null ? null : ((DID) arguments.getSerializable("did"));

        // finish() does not stop this method; populateViews leaves the views as they are without a
        // DID.
        if (this.did == null)
        {
            getActivity().finish();
        }
        // Both credentials default to an empty string, so the later replaceAll and
        // equalsIgnoreCase calls on username never get null.
        SharedPreferences sharedPref =
            getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        this.username = sharedPref.getString("username", "");
        this.password = sharedPref.getString("password", "");
    }

    /**
     * Runs RestoreInAppToggleListener after 500 ms, letting the switch changes made before it
     * settle first.
     */
    final void scheduleRefresh()
    {
        Handler refreshHandler = new Handler();
        refreshHandler.postDelayed(new RestoreInAppToggleListener(this), 500L);
    }

    /**
     * Sets the forwarding switch and label from the DID's forwarded number, and needs did to be
     * set. It compares only the digits with the username. Take username "123456": "+123456" turns
     * forwarding on and shows that number; "123456" counts as in-app and turns forwarding off;
     * "789" is shown as "+789" with forwarding on. An empty forward shows the in-app text with
     * forwarding off.
     */
    private void updateForwardingState()
    {
        if (this.did.getForwardedNumber().isEmpty())
        {
            this.forwarderNumberView.setText(getString(R.string.in_app_forwarding));
            this.forwardingSwitch.setChecked(false);
        }
        else if (this.did.getForwardedNumber().replaceAll("\\D", "").equalsIgnoreCase(
            this.username.replaceAll("\\D", "")))
        {
            if (this.did.getForwardedNumber().startsWith("+"))
            {
                this.forwardingSwitch.setChecked(true);
                this.forwarderNumberView.setText(this.did.getForwardedNumber());
            }
            else
            {
                this.forwardingSwitch.setChecked(false);
                this.forwarderNumberView.setText(getString(R.string.in_app_forwarding));
            }
        }
        else
        {
            // The "+" is added only to the displayed text; the stored number stays as it is.
            if ((!this.did.getForwardedNumber().isEmpty()) &&
                (!this.did.getForwardedNumber().startsWith("+")))
            {
                this.forwarderNumberView.setText("+" + this.did.getForwardedNumber().trim());
            }
            else
            {
                this.forwarderNumberView.setText(this.did.getForwardedNumber());
            }
            this.forwardingSwitch.setChecked(true);
        }
    }

    /**
     * Posts RestoreToggleListener after 500 ms. The no-argument Handler binds to the calling
     * thread's looper, so this must be called on the UI thread.
     */
    final void scheduleStateUpdate()
    {
        Handler updateHandler = new Handler();
        updateHandler.postDelayed(new RestoreToggleListener(this), 500L);
    }

    private void populateViews()
    {
        if (this.did == null) {
            return;
        }
        this.didNumberView.setText(this.did.getDidNumber());
        this.didNumberHeaderView.setText(this.did.getDidNumber());
        // The stored expiry is read as day-month-year with a time of day, and shown as day, short
        // month name and year. Locale.ENGLISH fixes the month names whatever the device locale is.
        SimpleDateFormat readDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        DateFormat convertDateFormat = new SimpleDateFormat("dd MMM,yyyy", Locale.ENGLISH);

        try
        {
            Date expiryDate = readDateFormat.parse(this.did.getExpireDate());
            String expire = getString(R.string.exp) + " ";
            expire = expire + convertDateFormat.format(expiryDate);
            this.expireView.setText(expire);
        }
        catch (ParseException e)
        {
            // If the expiry string does not match the pattern, the expiry view keeps its layout
            // text and the setup below still runs.
            e.printStackTrace();
        }

        Log.d(this.logTag, "setInitialData: " + this.did.getForwardedNumber());
        updateForwardingState();
        // The runnable runs 500 ms later, after the setChecked calls made by updateForwardingState
        // have taken effect.
        scheduleStateUpdate();
    }

    final void openForwardingSettings()
    {
        // Request code 101755 sends the answer back to the matching branch in onActivityResult.
        Intent intent = new Intent(getActivity(), ForwardingNumberSettingsActivity.class);
        Bundle sendData = new Bundle();
        sendData.putSerializable("did", this.did);
        intent.putExtras(sendData);
        startActivityForResult(intent, 101755);
    }

    final void showLoading()
    {
        // Each view is null-checked because findViewById returns null for an id the layout lacks.
        // The switches are disabled so they cannot be toggled while a request runs.
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        if (this.callReceiveSwitch != null)
        {
            this.callReceiveSwitch.setEnabled(false);
        }

        if (this.forwardingSwitch != null)
        {
            this.forwardingSwitch.setEnabled(false);
        }
        if (this.inAppSwitch != null)
        {
            this.inAppSwitch.setEnabled(false);
        }
    }

    final void hideLoading()
    {
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
        }

        if (this.callReceiveSwitch != null)
        {
            this.callReceiveSwitch.setEnabled(true);
        }

        if (this.forwardingSwitch != null)
        {
            this.forwardingSwitch.setEnabled(true);
        }
        if (this.inAppSwitch != null)
        {
            this.inAppSwitch.setEnabled(true);
        }
    }

    private void syncInAppSwitch()
    {
        if (this.inAppSwitch == null) {
            return;
        }
        if (this.did == null) {
            return;
        }
        // Compares the raw strings ignoring case, unlike updateForwardingState, which compares
        // digits only. So a forward of "+123456" against username "123456" leaves this switch off.
        // The checked state is set before the listener is attached, so the listener does not fire
        // for the initial value.
        boolean inAppActive = this.username.equalsIgnoreCase(this.did.getForwardedNumber());
        this.inAppSwitch.setChecked(inAppActive);
        this.inAppSwitch.setOnCheckedChangeListener(this.inAppSwitchListener);
    }

    final void requestUnsubscribe(DID targetDid)
    {
        showLoading();
        // Loading stays visible until onDidUnsubscribed calls hideLoading and finishes the
        // activity.
        new DidRequestTask(2, 4, targetDid, getActivity(), this).execute();
    }

    @Override
    public void onForwardNumberUpdated(String newForward)
    {
        hideLoading();
        // Both listeners are removed so the setChecked calls below do not trigger them.
        // scheduleRefresh and scheduleStateUpdate post the runnables that run 500 ms later.
        this.forwardingSwitch.setOnCheckedChangeListener(null);
        this.inAppSwitch.setOnCheckedChangeListener(null);
        this.did.setForwardedNumber(newForward);

        // Trace with username "123456": "" turns forwarding off and shows the disabled toast;
        // "+123456" turns it on; "123456" counts as in-app and turns it off; any other number
        // turns it on.
        if ((newForward != null) && (newForward.isEmpty()))
        {
            this.forwardingSwitch.setChecked(false);
            Toast.makeText(getActivity(), getString(R.string.call_forwarding_disabled), Toast.LENGTH_SHORT).show();
        }
        else if (this.did.getForwardedNumber().replaceAll("\\D", "").equalsIgnoreCase(
            this.username.replaceAll("\\D", "")))
        {
            if (this.did.getForwardedNumber().startsWith("+"))
            {
                Toast.makeText(getActivity(), getString(R.string.call_forwarding_enabled), Toast.LENGTH_SHORT).show();
                this.forwardingSwitch.setChecked(true);
            }
            else
            {
                this.forwardingSwitch.setChecked(false);
                Toast.makeText(getActivity(), getString(R.string.call_forwarding_disabled), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.call_forwarding_enabled), Toast.LENGTH_SHORT).show();
            this.forwardingSwitch.setChecked(true);
        }

        // The in-app switch always ends up in the opposite state to forwarding.
        this.inAppSwitch.setChecked(!this.forwardingSwitch.isChecked());
        scheduleRefresh();
        // updateForwardingState repeats the switch decision and also updates the label text.
        updateForwardingState();
        scheduleStateUpdate();
    }

    @Override
    public void onDidUnsubscribed(DID did)
    {
        this.hideLoading();

        Intent intent = new Intent();
        // The calling screen receives the unsubscribed DID's id as the result's data URI.
        intent.setData(Uri.parse(did.getDidID()));
        this.getActivity().setResult(Activity.RESULT_OK, intent);
        this.getActivity().finish();
    }

    private void confirmUnsubscribe(DID targetDid)
    {
        if (this.dialogShowing) {
            return;
        }
        this.dialogShowing = true;
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(getString(R.string.unsubscribe));
        confirmDialog.setMessage(getString(R.string.unsubscribe_confirmation) + " " + targetDid.getDidNumber());
        // OK hands the DID to DeleteDidListener. AlertDialog buttons dismiss the dialog, so either
        // choice ends in DialogDismissListener clearing dialogShowing.
        confirmDialog.setPositiveButton(getString(R.string.ok_button), new DeleteDidListener(this, targetDid));
        confirmDialog.setNegativeButton(getString(R.string.button_cancel), new DismissOnClickListener(this));
        confirmDialog.setOnDismissListener(new DialogDismissListener(this));
        confirmDialog.create().show();
    }

    private void bindViews(View root)
    {
        this.didNumberView = root.findViewById(R.id.did_number);
        this.expireView = root.findViewById(R.id.expire_in);
        this.forwarderNumberView = root.findViewById(R.id.forwarder_number);
        this.cancelView = root.findViewById(R.id.iv_cancel);
        this.forwardingSwitch = root.findViewById(R.id.call_forwarding_switch);
        this.inAppSwitch = root.findViewById(R.id.swCallReceivesInApp);
        this.callReceiveSwitch = root.findViewById(R.id.swCallReceivesInApp);
        this.didNumberHeaderView = root.findViewById(R.id.did_number_header);
        this.cancelView.setOnClickListener(this);
        root.findViewById(R.id.root_layout).setOnClickListener(this);
        this.progressBar = root.findViewById(R.id.progress);
        root.findViewById(R.id.back_button).setOnClickListener(new CloseActivityListener(this));
    }

    /**
     * The flag is passed through to the OK handler: true clears the forward number, false forwards
     * to the username.
     */
    void confirmDisableForwarding(boolean clearNumber)
    {
        if (this.dialogShowing) {
            return;
        }
        this.dialogShowing = true;
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
        confirmDialog.setTitle(getString(R.string.forwarding_disable_confirmation));
        confirmDialog.setPositiveButton(getString(R.string.ok_button),
            new ClearForwardNumberListener(this, clearNumber));
        confirmDialog.setNegativeButton(getString(R.string.button_cancel), new RevertToggleListener(this));
        // Here cancel goes to RevertToggleListener and dismissal to DismissResetListener, not the
        // listeners confirmUnsubscribe uses.
        confirmDialog.setOnDismissListener(new DismissResetListener(this));
        confirmDialog.create().show();
    }

    /**
     * Of this fragment's callbacks, only onForwardNumberUpdated and onDidUnsubscribed do anything.
     * The list, purchase, location and failure callbacks are empty here.
     */
    @Override
    public void onUserDidsLoaded(ArrayList<DID> userDids)
    {
    }

    @Override
    public void onAvailableDidsLoaded(ArrayList<DID> dids, String country)
    {
    }

    @Override
    public void onDidPurchased(DID did)
    {
    }

    @Override
    public void onStatesLoaded(String[] countries, String[] states)
    {
    }

    @Override
    public void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray)
    {
    }

    @Override
    public void onCitiesLoaded(String[] cities, String[] numbers)
    {
    }

    @Override
    public void onRequestFailed(String message)
    {
    }
}
