package com.elvalio.itelmobiledialer.didNew;

import android.content.Context;
import android.os.AsyncTask;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.virtualnumber.DidApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import app.database.DataHelper;

/**
 * One request to `api/didApi.jsp`, told apart by (service type, request type), sent through
 * DidApiClient; the result goes to the callback on the main thread.
 * (2,1) the user's numbers (stored in the local table), (2,2) numbers for sale in a country or a
 * state, (5,-1) numbers for sale in a city, (4,-1) the states of a country ("" = every country),
 * (2,3) set forwarding, (2,4) release, (2,5) buy.
 */
class DidRequestTask extends AsyncTask<Void, Void, Integer>
{
	private final int serviceType;
	private final int requestType;
	private final DID did;
	private final String country;
	private final String region;
	private final Context context;
	private final DidActionCallback callback;
	private final DidApiClient client;
	private final String url;

	private final ArrayList<DID> dids = new ArrayList<DID>();
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();
	private String forwardedNumber;

	DidRequestTask(int serviceType, int requestType, Context context, DidActionCallback callback)
	{
		this(serviceType, requestType, null, null, null, context, callback);
	}

	DidRequestTask(int serviceType, int requestType, DID did, Context context, DidActionCallback callback)
	{
		this(serviceType, requestType, did, null, null, context, callback);
	}

	DidRequestTask(int serviceType, int requestType, DID did, Context context, String country, DidActionCallback callback)
	{
		this(serviceType, requestType, did, country, null, context, callback);
	}

	DidRequestTask(int serviceType, int requestType, String country, Context context, DidActionCallback callback)
	{
		// Region is "" here, not null, so a (2,2) request built this way sends an empty city_code.
		this(serviceType, requestType, null, country, "", context, callback);
	}

	DidRequestTask(int serviceType, int requestType, String country, String region, Context context, DidActionCallback callback)
	{
		this(serviceType, requestType, null, country, region, context, callback);
	}

	private DidRequestTask(int serviceType, int requestType, DID did, String country, String region, Context context, DidActionCallback callback)
	{
		this.serviceType = serviceType;
		this.requestType = requestType;
		this.did = did;
		this.country = country;
		this.region = region;
		this.context = context;
		this.callback = callback;
		// Credentials are read once, when the task is built, and are "" when none are stored; a
		// change saved later does not reach this task.
		android.content.SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		this.client = new DidApiClient(context, prefs.getString("username", ""), prefs.getString("password", ""));
		this.url = SIPProvider.getInstance().billingUrl.toString() + "api/didApi.jsp?";
	}

	@Override
	protected Integer doInBackground(Void... voids)
	{
		// For example, types 2 and -1 give "2,-1". A pair with no branch below returns -1, which
		// onPostExecute reports as a failure.
		String key = serviceType + "," + requestType;
		if (key.equals("2,1"))
		{
			for (HashMap<String, String> item : client.getDidList(url))
			{
				dids.add(new DID(item.get("did_id"), item.get("did_owner"), item.get("did"), item.get("forwarded_number"), item.get("exp_date")));
			}
			// An empty list is also what a failed request gives, so the table is replaced only by a
			// list that came back.
			if (!dids.isEmpty())
			{
				DataHelper dataHelper = DataHelper.getInstance(context);
				dataHelper.deleteAllDids(false);
				for (DID item : dids)
				{
					dataHelper.insertDid(item);
				}
			}
			return 0;
		}
		if (key.equals("2,3"))
		{
			int status = client.setForwarding(url, did.getForwardedNumber(), did.getDidID());
			// On a 106 a new nonce is fetched and the call is repeated once. A second 106 stays
			// the status.
			if (status == 106)
			{
				client.refreshNonce(url);
				status = client.setForwarding(url, did.getForwardedNumber(), did.getDidID());
			}
			// This branch always returns 0, so the callback gets a number even when the server
			// refused it. The callback compares that number with the one it asked for.
			forwardedNumber = did.getForwardedNumber();
			if (status != 0)
			{
				// Refused: the number the server still forwards to ("" when it has none).
				forwardedNumber = "";
				for (HashMap<String, String> item : client.getDidList(url))
				{
					// The last entry with this did_id wins. With no match, the number stays "".
					if (did.getDidID().equals(item.get("did_id")))
					{
						forwardedNumber = item.get("forwarded_number");
					}
				}
			}
			return 0;
		}
		if (key.equals("2,4"))
		{
			int status = client.assignDid(url, did.getDidOwner(), did.getDidID(), did.getDidNumber());
			if (status == 106)
			{
				client.refreshNonce(url);
				status = client.assignDid(url, did.getDidOwner(), did.getDidID(), did.getDidNumber());
			}
			// The local row goes only after the server accepted; on failure the table keeps the
			// number.
			if (status == 0)
			{
				DataHelper.getInstance(context).deleteDidAlt(did);
			}
			return status;
		}
		if (key.equals("2,5"))
		{
			// A null reply also gives -1, because statusOf turns any exception into -1.
			return statusOf(send("did_id", did.getDidID(), "did_owner", did.getDidOwner()));
		}
		if (key.equals("4,-1"))
		{
			// Lines split on "\n", as the country list: status, then COUNTRY=STATE per state.
			String reply = send("country_name", country);
			String[] lines = reply == null ? new String[0] : reply.trim().split("\n");
			for (int i = 1; i < lines.length; i++)
			{
				String[] pair = lines[i].split("=");
				keys.add(pair[0]);
				values.add(pair[1]);
			}
			// An empty or null reply has no status line and counts as -1.
			return statusOf(lines.length > 0 ? lines[0] : null);
		}
		// (2,2) sends the region as city_code and (5,-1) sends it as city_name. Both replies are
		// parsed the same way below.
		if (key.equals("2,2") || key.equals("5,-1"))
		{
			// Parts split on "<br/>", as BuyVirtualNumbersActivity reads them: status, then
			// did_id;did_owner;did;rate;city per number.
			String reply = key.equals("2,2") ? send("country_name", country, "city_code", region) : send("country_name", country, "city_name", region);
			String[] parts = reply == null ? new String[0] : reply.trim().split("<br/>");
			for (int i = 1; i < parts.length; i++)
			{
				String[] fields = parts[i].split(";");
				// Each field is read as the text after its first "="; for example "rate=2.5" gives
				// "2.5". The number's text is also kept in values, beside its city in keys.
				dids.add(new DID(fields[0].split("=")[1], fields[1].split("=")[1], fields[2].split("=")[1], "", "", 0, fields[3].split("=")[1]));
				// A number without a fifth field gets city "", which onCitiesLoaded skips.
				keys.add(fields.length > 4 ? fields[4].split("=")[1] : "");
				values.add(fields[2].split("=")[1]);
			}
			return statusOf(parts.length > 0 ? parts[0] : null);
		}
		return -1;
	}

	/** Sends this task's service and request type with the fields, with a new nonce after a 106. */
	private String send(String... fields)
	{
		String[] all = new String[fields.length + 4];
		all[0] = "service_type";
		all[1] = String.valueOf(serviceType);
		all[2] = "request_type";
		all[3] = String.valueOf(requestType);
		System.arraycopy(fields, 0, all, 4, fields.length);
		String reply = client.post(url, all);
		// The status is taken from the first part, split on either "<br/>" or "\n", because
		// replies of both shapes come through here.
		if (reply != null && statusOf(reply.trim().split("<br/>|\n")[0]) == 106)
		{
			client.refreshNonce(url);
			// The retried reply is returned whatever its status.
			reply = client.post(url, all);
		}
		return reply;
	}

	/** The status: all the digits of the text, as the app's parsers read it; -1 without any. */
	private static int statusOf(String text)
	{
		try
		{
			// The digits are joined, so "status=106" gives 106 and "-1" gives 1, since the sign is
			// dropped. No digits, or more than fit in an int, gives -1.
			return Integer.parseInt(text.replaceAll("\\D", ""));
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer status)
	{
		String key = serviceType + "," + requestType;
		// Any nonzero status sends only the failure message and none of the result callbacks.
		if (status != 0)
		{
			callback.onRequestFailed(context.getString(R.string.did_request_failed));
		}
		else if (key.equals("2,1"))
		{
			callback.onUserDidsLoaded(dids);
		}
		else if (key.equals("2,3"))
		{
			callback.onForwardNumberUpdated(forwardedNumber);
		}
		else if (key.equals("2,4"))
		{
			callback.onDidUnsubscribed(did);
		}
		else if (key.equals("2,5"))
		{
			callback.onDidPurchased(did);
		}
		else if (key.equals("4,-1"))
		{
			callback.onStatesLoaded(keys.toArray(new String[0]), values.toArray(new String[0]));
		}
		else
		{
			// Both (2,2) and (5,-1) end here: first the cities, then the numbers.
			callback.onCitiesLoaded(keys.toArray(new String[0]), values.toArray(new String[0]));
			callback.onAvailableDidsLoaded(dids, country);
		}
	}
}
