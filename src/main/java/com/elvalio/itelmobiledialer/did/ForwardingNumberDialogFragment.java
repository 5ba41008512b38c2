/*
 * Dialog fragment for entering a call-forwarding number together with a country code. It inflates
 * its layout and wires the country row, OK and Cancel to helper listener classes, which read its
 * package-private views and listener field. Picking a country starts a separate activity, and the
 * result comes back to onActivityResult under request code 5000, which fills in the code, name and
 * flag. The listener set through setForwardingListener receives the entered number, the cancel,
 * and every dismissal.
 */
package com.elvalio.itelmobiledialer.did;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.util.CountryUtils;

public class ForwardingNumberDialogFragment extends DialogFragment {
    EditText numberInput;
    TextView countryCodeText;
    private TextView countryNameText;
    private ImageView flagImage;
    private RelativeLayout countryLayout;

    /**
     * Set by setForwardingListener before the dialog is shown; null is allowed, and every use
     * checks for it.
     */
    GlobalNumberSettingsFragment.ForwardingDialogListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports each dismissal, from OK or Cancel alike, so the owner can clear its showing
        // flag.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void bindViews(View view) {
        numberInput = view.findViewById(R.id.number);
        countryCodeText = view.findViewById(R.id.country_code);
        countryNameText = view.findViewById(R.id.country_name);
        flagImage = view.findViewById(R.id.flag);
        countryLayout = view.findViewById(R.id.country_layout);
        countryLayout.setOnClickListener(new CountryPickerClickListener(this));
        view.findViewById(R.id.ok_btn).setOnClickListener(new ForwardingNumberConfirmListener(this));
        view.findViewById(R.id.cancel_btn).setOnClickListener(new ForwardingDialogCancelListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is not cancelable and ignores outside touches, so it closes only through the
        // OK or Cancel handlers.
        getDialog().setCancelable(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.set_forwarded_number_dialog, container, false);

        // Views must be bound before any click reaches the helper listeners, which read
        // numberInput and countryCodeText directly.
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave the fields unchanged.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            String countryName = data.getStringExtra("CountryName");
            int position = CountryUtils.getCountryIndex(countryName);
            // The country name is mapped to an index into the parallel CountryUtils code and flag
            // arrays, and the stored code is prefixed with "+".
            String countryCode = "+" + CountryUtils.countryCodes[position];
            int flagResId = CountryUtils.flagResIds[position];
            countryCodeText.setText(countryCode);
            countryNameText.setText(countryName);
            flagImage.setImageResource(flagResId);
        }
    }

    public void setForwardingListener(GlobalNumberSettingsFragment.ForwardingDialogListener listener) {
        this.listener = listener;
    }

}
