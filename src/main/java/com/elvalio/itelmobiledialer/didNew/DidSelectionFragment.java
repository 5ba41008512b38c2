package com.elvalio.itelmobiledialer.didNew;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Choosing and buying a number: a country (states first where it has them, then a city where
 * its numbers lie in several), its numbers for sale with their rates, and the purchase, which
 * needs a balance that covers the rate.
 */
public class DidSelectionFragment extends Fragment implements DidActionCallback
{
	/**
	 * Holds the result of the last validateRate call.
	 */
	boolean insufficientBalance;
	/** Guard so only one dialog is open at a time; reset by the dismiss listeners. */
	boolean busy;
	ArrayList<DID> dids;
	DidAdapter adapter;
	CountryCodePicker countryPicker;
	final ArrayList<String> cityNames = new ArrayList<String>();
	final ArrayList<String> stateNames = new ArrayList<String>();
	/** Country name to whether its numbers are chosen by state, from the (4,-1) replies. */
	final HashMap<String, Boolean> statesAvailable = new HashMap<String, Boolean>();
	DidActionCallback callback = this;
	private View root;
	private Spinner stateSpinner;
	private Spinner citySpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.did_selection_fragment, container, false);
		// The list must exist before the adapter, since getCount reads fragment.dids.
		dids = new ArrayList<DID>();
		adapter = new DidAdapter(this);
		ListView list = root.findViewById(R.id.did_list);
		list.setAdapter(adapter);
		list.setEmptyView(root.findViewById(R.id.no_did));
		root.findViewById(R.id.no_did).setOnClickListener(new BalanceCheckClickListener(this));
		root.findViewById(R.id.back_button).setOnClickListener(new FinishSelectionClickListener(this));
		stateSpinner = root.findViewById(R.id.state_spinner);
		citySpinner = root.findViewById(R.id.city_spinner);
		countryPicker = root.findViewById(R.id.country_picker);
		countryPicker.setOnCountryChangeListener(new CountrySelectedListener(this, root));

		if (!AppUtils.isNetworkAvailable(getActivity()))
		{
			AppUtils.showNetworkError(getActivity());
		}
		else
		{
			// Every country's states: tells which countries are chosen by state.
			new DidRequestTask(4, -1, "", getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return root;
	}

	final void showError(String message)
	{
		// While another dialog is open, the message is dropped, not queued.
		if (busy)
		{
			return;
		}
		busy = true;
		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok_button), new SettingsCheckClickListener(this))
				.setOnDismissListener(new ResetBusyOnDismissListener(this))
				.create().show();
	}

	/** A number can be bought only when the balance covers its rate; else the error says so. */
	final boolean validateRate(double balance, String rate)
	{
		try
		{
			// For example, rate "2.5" against balance 2.0 is insufficient. A null or unreadable
			// rate also counts as insufficient.
			insufficientBalance = balance < Double.parseDouble(rate);
		}
		catch (NumberFormatException | NullPointerException e)
		{
			insufficientBalance = true;
		}
		if (insufficientBalance)
		{
			showError(getString(R.string.insufficient_balance));
		}
		return !insufficientBalance;
	}

	/** Asks to confirm the purchase; ConfirmDidClickListener sends it. */
	final void activateDid(DID did)
	{
		// While another dialog is open, the tap does nothing.
		if (busy)
		{
			return;
		}
		busy = true;
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.buy_did_confirmation))
				.setMessage("+" + did.getDidNumber() + "\n" + rateText(did))
				.setPositiveButton(getString(R.string.ok_button), new ConfirmDidClickListener(this, did))
				.setNegativeButton(getString(R.string.button_cancel), new CancelClickListener(this))
				.setOnDismissListener(new ResetFlagOnDismissListener(this))
				.create().show();
	}

	static String rateText(DID did)
	{
		// For example, rate 2.5 with no currency set gives "2.5 USD/Month".
		return did.getRate() + " " + (SIPProvider.currency == null ? "USD" : SIPProvider.currency) + "/Month";
	}

	@Override
	public void onStatesLoaded(String[] countries, String[] states)
	{
		// The picker's country name must equal the name in the reply for its states to be listed.
		String selected = countryPicker.getSelectedCountryName();
		stateNames.clear();
		for (int i = 0; i < countries.length; i++)
		{
			// Only true is ever stored. Countries absent from every reply stay absent from the
			// map, never false.
			statesAvailable.put(countries[i], true);
			if (countries[i].equals(selected))
			{
				stateNames.add(states[i]);
			}
		}
		// A country known from an earlier reply, but with no states in this one, gets no request
		// here.
		if (!stateNames.isEmpty())
		{
			// Setting the adapter selects the first state, which loads its numbers.
			stateSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, stateNames));
			stateSpinner.setOnItemSelectedListener(new StateItemSelectedListener(this));
			root.findViewById(R.id.ll_states).setVisibility(View.VISIBLE);
		}
		else if (!statesAvailable.containsKey(selected))
		{
			// Built with the four-argument constructor, so the region, sent as city_code, is "".
			new DidRequestTask(2, 2, selected, getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onCitiesLoaded(String[] cities, String[] numbers)
	{
		// Empty names are skipped and repeats collapse, in first-seen order. For example, ["A",
		// "", "A", "B"] gives ["A", "B"], which shows the spinner.
		ArrayList<String> distinctCities = new ArrayList<String>();
		for (String city : cities)
		{
			if (!city.isEmpty() && !distinctCities.contains(city))
			{
				distinctCities.add(city);
			}
		}
		// With one city or none, there is nothing to choose, so the row is hidden.
		if (distinctCities.size() > 1)
		{
			cityNames.clear();
			cityNames.addAll(distinctCities);
			// Cleared first, so the selection made by setAdapter cannot reach the previous
			// listener.
			citySpinner.setOnItemSelectedListener(null);
			citySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cityNames));
			// Selects the first city before the listener is set, so that only the user's pick loads.
			citySpinner.setSelection(0, false);
			citySpinner.setOnItemSelectedListener(new CityItemSelectedListener(this, root));
			root.findViewById(R.id.ll_city).setVisibility(View.VISIBLE);
		}
		else
		{
			root.findViewById(R.id.ll_city).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAvailableDidsLoaded(ArrayList<DID> newDids, String country)
	{
		// Filled in place, because the adapter reads this same list through the fragment.
		dids.clear();
		dids.addAll(newDids);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDidPurchased(DID did)
	{
		// The calling activity gets RESULT_OK and this screen closes.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	public void onRequestFailed(String message)
	{
		showError(message);
	}

	/**
	 * This screen handles only the state, city, number, purchase and failure results.
	 */
	@Override
	public void onUserDidsLoaded(ArrayList<DID> userDids)
	{
	}

	@Override
	public void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray)
	{
	}

	@Override
	public void onForwardNumberUpdated(String newForward)
	{
	}

	@Override
	public void onDidUnsubscribed(DID did)
	{
	}

	/** One row per number for sale: the number and its rate; a tap starts the purchase. */
	static class DidAdapter extends BaseAdapter
	{
		final DidSelectionFragment fragment;

		DidAdapter(DidSelectionFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public int getCount()
		{
			return fragment.dids.size();
		}

		@Override
		public Object getItem(int position)
		{
			return fragment.dids.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows are identified by position only.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused; the text is set on every bind, so a reused row never shows the old
			// number.
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.did_selection_item, parent, false);
			((TextView) row.findViewById(R.id.did_number)).setText("+" + fragment.dids.get(position).getDidNumber());
			((TextView) row.findViewById(R.id.did_rate)).setText(rateText(fragment.dids.get(position)));
			// Replaced on every bind, so a reused row buys the number now at its position.
			row.setOnClickListener(new DidRowClickListener(this, position));
			return row;
		}
	}
}
