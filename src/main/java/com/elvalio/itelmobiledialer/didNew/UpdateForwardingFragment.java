/*
 * Dialog for changing where calls to a DID are forwarded. It reads the DID and country from its
 * arguments and the stored username from shared preferences, lets the user pick a forwarding
 * option, and sends an update request for a copy of the DID when an activity result comes back.
 * Results arrive through the DidActionCallback methods, and only onForwardNumberUpdated acts: it
 * stores the new number on the held DID and toasts whether forwarding is now on or off.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.util.CountryData;

import java.util.ArrayList;

public class UpdateForwardingFragment extends DialogFragment implements DidActionCallback
{
	private TextView countryNameView;
	private ImageView countryFlagView;
	private View forwardReengView;
	private View forwardAnotherView;
	DID did;
	String selectedCountry;

	private String username;

	private String password;
	SharedPreferences preferences;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for this request code is handled; the returned data's URI
		// string becomes the new forwarded number.
		if(requestCode==101755 && resultCode== Activity.RESULT_OK)
		{
			String forwardedNumber=data.getData().toString();
			// Builds a copy of the DID with the new forwarded number. The held DID changes only
			// once onForwardNumberUpdated reports success.
			DID updatedDid=new DID(did.getDidID(),did.getDidOwner(),did.getDidNumber(),forwardedNumber,did.getExpireDate(),did.getExpireAfterInSec());
			// This fragment is the callback, so the outcome arrives in onForwardNumberUpdated or
			// onRequestFailed.
			new DidRequestTask(2, 3, updatedDid, getActivity(),this).execute();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View root = inflater.inflate(R.layout.update_forwarding_number_fragment, container, false);

		preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

		// bindViews must run before loadArguments, which writes into the bound country views.
		bindViews(root);
		loadArguments();

		// Credentials default to empty strings when absent, so username is never null in
		// onForwardNumberUpdated.
		this.username = preferences.getString("username", "");
		this.password = preferences.getString("password", "");

		return root;
	}

	/**
	 * Shows the message in an alert whose OK and cancel buttons get listeners bound to this
	 * fragment.
	 */
	final void showMessage(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok_button, new PositiveClickListener(this));
		builder.setNegativeButton(R.string.button_cancel, new NegativeClickListener(this));
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	private void loadArguments()
	{
		// Arguments must be set before the view is created; a null bundle throws here.
		Bundle args = getArguments();
		did = (DID)args.getSerializable("did");
		selectedCountry = args.getString("SELECTED_COUNTRY");

		// Without a DID the country views keep their layout defaults.
		if(did==null)
			return;

		countryNameView.setText(selectedCountry);
		// selectedCountry must be a key in CountryData.countryMap, or the lookup returns null and
		// the flag access throws.
		countryFlagView.setImageResource(CountryData.countryMap.get(selectedCountry).flagResId);
	}

	private void bindViews(View view)
	{
		countryNameView = view.findViewById(R.id.countryNameTextView);
		countryFlagView = view.findViewById(R.id.countryImageView);
		forwardReengView = view.findViewById(R.id.forwardReengAppRL);
		forwardAnotherView = view.findViewById(R.id.forwardAnotherNumberRL);
		InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(20);


		forwardAnotherView.setOnClickListener(new AnotherNumberClickListener(this));
		forwardReengView.setOnClickListener(new ReengAppClickListener(this));
	}

	@Override
	public void onUserDidsLoaded(ArrayList<DID> newDids)
	{
		//do nothing
	}

	@Override
	public void onAvailableDidsLoaded(ArrayList<DID> newDids, String country)
	{
		//do nothing
	}

	@Override
	public void onDidPurchased(DID did)
	{
		//do nothing
	}

	@Override
	public void onDidUnsubscribed(DID did)
	{
		//do nothing
	}

	@Override
	public void onForwardNumberUpdated(String number)
	{
		// Stores the number first, so the held DID is updated even when forwarding is turned off
		// with an empty number.
		this.did.setForwardedNumber(number);
		if(number.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.call_forwarding_disabled), Toast.LENGTH_SHORT).show();
			return;
		}
		// Compares digits only: with username 123, a forwarded +123 counts as enabled, 123 as
		// disabled, and 456 as enabled.
		if (did.getForwardedNumber().replaceAll("\\D", "").equalsIgnoreCase(username.replaceAll("\\D", "")))
		{
			if (did.getForwardedNumber().startsWith("+"))
			{
				Toast.makeText(getActivity(), getString(R.string.call_forwarding_enabled), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.call_forwarding_disabled), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.call_forwarding_enabled), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRequestFailed(String errorMessage)
	{
		//do nothing
	}

	@Override
	public void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray)
	{
		//do nothing
	}

	@Override
	public void onStatesLoaded(String[] countries, String[] states)
	{

	}

	@Override
	public void onCitiesLoaded(String[] cities, String[] numbers)
	{

	}
}
