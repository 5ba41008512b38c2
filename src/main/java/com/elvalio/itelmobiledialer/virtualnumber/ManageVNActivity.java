/*
 * Shows the user's virtual numbers and lets them set call forwarding, toggle whether calls are
 * accepted, and release a number, all through a DidApiClient built from the saved credentials.
 * LoadNumbersTask fetches the list into virtualNumbers, and populateLists hands that same list to
 * two adapters: one with forwarding controls per row and one with a release button per row. Each
 * change runs as an AsyncTask that shows a modal spinner, calls the billing endpoint and, on a 0
 * result, runs LoadNumbersTask again so both lists are rebuilt from the server. A 106 result
 * refreshes the nonce before the request is sent again.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DataHelper;
import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ManageVNActivity extends Activity {

	private SharedPreferences prefs;
	private String username, password;
	private ListView virtualNumberList;
	private ListView numberList;
	private VirtualNumberAdapter virtualNumberAdapter;
	private NumberListAdapter numberListAdapter;
	/**
	 * Replaced by each successful load, never edited in place. Adapters built by populateLists
	 * keep the list that was current when they were made.
	 */
	private ArrayList<HashMap<String, String>> virtualNumbers;
	/**
	 * Created once in onCreate with the saved username and password, then shared by every task
	 * below.
	 */
	private DidApiClient api;
	/**
	 * Built once when the activity is constructed, from the SIPProvider billing URL with the DID
	 * API path and a trailing "?" appended. Every API call in this class goes to this URL.
	 */
	private String billingApiUrl = SIPProvider.getInstance().billingUrl.toString() + "api/didApi.jsp?";
	private TextView notificationView;
	private String selectedNumber = "";
	/**
	 * The number, with a plus sign, last picked for release; nothing reads it.
	 */
	String pendingNumber = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with RESULT_OK triggers a fresh load. Any other result leaves the
		// lists as they are.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			new LoadNumbersTask().execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mange_vn);

		// Credentials come from the "MobileDialer" preferences. A missing entry becomes an empty
		// string, not null.
		prefs = this.getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");

		virtualNumberList = (ListView) findViewById(R.id.vnList);
		numberList = (ListView) findViewById(R.id.vnNumberList);
		virtualNumbers = new ArrayList<HashMap<String, String>>();
		api = new DidApiClient(this, username, password);

		// The load is asynchronous, and its onPostExecute is posted to the main thread, so the
		// setup below always finishes before the results are applied.
		new LoadNumbersTask().execute();

		((ImageButton) findViewById(R.id.backButton)).setOnClickListener(new BackClickListener(this));
		// Listens for "splash_intent" local broadcasts. It is registered here and unregistered in
		// onDestroy, so it stays registered for the activity's whole life.
		LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter("splash_intent"));
		// The badge view is bound here, so the first onResume can find it when it updates the
		// count.
		bindNotificationView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts the unnotified entries every time the screen comes back to the front.
		updateNotificationBadge();
	}

	private void populateLists() {
		if (virtualNumbers.size() == 0) {
			virtualNumberList.setVisibility(View.GONE);
			numberList.setVisibility(View.GONE);
			((TextView) findViewById(R.id.noData)).setVisibility(View.VISIBLE);
		} else {
			virtualNumberList.setVisibility(View.VISIBLE);
			numberList.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.noData)).setVisibility(View.GONE);
		}

		virtualNumberList.setVisibility(View.VISIBLE);
		numberList.setVisibility(View.VISIBLE);

		// Fresh adapters are made on each call because a load replaces virtualNumbers with a new
		// list. Both adapters get the same list, so positions match between the two views.
		virtualNumberAdapter = new VirtualNumberAdapter(this, virtualNumbers);
		numberListAdapter = new NumberListAdapter(this, virtualNumbers);

		virtualNumberList.setAdapter(virtualNumberAdapter);
		numberList.setAdapter(numberListAdapter);
	}

	/**
	 * Fetches the DID list off the main thread behind a modal spinner. It returns 0 when a list
	 * was read and -1 otherwise.
	 */
	private class LoadNumbersTask extends AsyncTask<Void, Void, Integer> {

		ProgressDialog progressDialog;

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Stays -1 on an exception or when the list could not be read, and becomes 0 once the
			// list came back, even empty.
			int responseCode = -1;
			try {
				// A fresh nonce is requested before every list fetch.
				api.refreshNonce(billingApiUrl);
				ArrayList<HashMap<String, String>> loaded = api.getDidList(billingApiUrl);
				if (loaded != null) {
					// The field is reassigned on the worker thread and read afterwards in
					// onPostExecute. When the fetch returns null or throws, it keeps the previous
					// list.
					virtualNumbers = new ArrayList<HashMap<String, String>>(loaded);
					responseCode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseCode;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ManageVNActivity.this);
			// Neither an outside tap nor the back button closes the spinner, so the user waits
			// until onPostExecute dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.loading_did_data));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed first, so the next screen or the toast never appears behind the spinner.
			progressDialog.dismiss();
			// With no numbers the user is sent to the purchase screen and this activity finishes,
			// but the code below still runs against the finishing activity; a failed load is no
			// sign of that.
			if (result == 0 && virtualNumbers.size() == 0) {
				startActivity(new Intent(ManageVNActivity.this, BuyVirtualNumbersActivity.class));
				finish();
			}
			// A failed load keeps whatever list was held before. The branch below only shows the
			// noData text when that earlier list is also empty.
			if (result == 0) {
				populateLists();
			} else {
				Toast.makeText(ManageVNActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
				if (virtualNumbers.size() == 0) {
					virtualNumberList.setVisibility(View.GONE);
					((TextView) findViewById(R.id.noData)).setVisibility(View.VISIBLE);
				} else {
					virtualNumberList.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.noData)).setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Binds each virtual number to a row showing the number, the forwarding target, the expiry and
	 * two switches. The row listeners it creates reach the activity through outer.
	 */
	class VirtualNumberAdapter extends BaseAdapter {

		// lets listeners declared outside this activity reach it
		final ManageVNActivity outer = ManageVNActivity.this;
		/**
		 * The list given at construction, which the row listeners read by position. It is the same
		 * object virtualNumbers held when populateLists ran.
		 */
		ArrayList<HashMap<String, String>> items;
		private Context context;
		private LayoutInflater inflater = null;

		public VirtualNumberAdapter(Context c, ArrayList<HashMap<String, String>> items) {
			context = c;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself, not the row's map. Listeners read row data from items
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Rows are recycled: a null convertView is inflated fresh, and either way every view
			// below is rebound for this position.
			if (convertView == null)
				vi = inflater.inflate(R.layout.manage_vn_list_item, null);

			TextView vnNumber = (TextView) vi.findViewById(R.id.vnNumber);
			TextView expDate = (TextView) vi.findViewById(R.id.expDate);

			TextView forwardedNumber = (TextView) vi.findViewById(R.id.forwardedNumber);
			LinearLayout forwardCall = (LinearLayout) vi.findViewById(R.id.forwardCallButton);
			ImageView forwardedFlag = (ImageView) vi.findViewById(R.id.forwardedFlag);

			SwitchCompat forwardingSwitch = (SwitchCompat) vi.findViewById(R.id.switch_forwarding);
			SwitchCompat switchAcceptCalls = (SwitchCompat) vi.findViewById(R.id.switch_accept_calls);

			// A plus sign is added in front of the stored did for display, so "15550100" is shown
			// as "+15550100".
			vnNumber.setText("+" + items.get(pos).get("did"));

			// Each row map must hold forwarded_number and accept_call_status, because both are
			// read without a null check. An empty forwarded_number means no target is set, and the
			// same test sets the forwarding switch below.
			if (items.get(pos).get("forwarded_number").length() == 0) {
				forwardedNumber.setText(getString(R.string.not_set_yet));
			} else {
				forwardedNumber.setText("+" + items.get(pos).get("forwarded_number"));
			}

			// Cleared first, so a recycled row never keeps the previous number's expiry when this
			// row has none or it fails to parse.
			expDate.setText("");
			if (items.get(pos).get("exp_date") != null && items.get(pos).get("exp_date").length() > 0 && !(items.get(pos).get("exp_date").equals("null"))) {
				// Example: "05-03-2025 02:10:00" is shown as "Exp: Mar 05, 2025"; a parse failure
				// leaves it empty.
				SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
				SimpleDateFormat sdfOutput = new SimpleDateFormat("MMM dd, yyyy");
				try {
					expDate.setText("Exp: " + sdfOutput.format(sdfInput.parse(items.get(pos).get("exp_date"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new listener on each bind ties the click to this row's position.
			forwardCall.setOnClickListener(new ForwardCallClickListener(this, pos));

			// A recycled row's listeners belong to its previous number: they are detached before
			// the checked states are set, and this row's are attached after.
			forwardingSwitch.setOnCheckedChangeListener(null);
			switchAcceptCalls.setOnCheckedChangeListener(null);
			if (items.get(pos).get("forwarded_number").length() == 0) {
				forwardingSwitch.setChecked(false);
			} else {
				forwardingSwitch.setChecked(true);
			}

			forwardingSwitch.setOnCheckedChangeListener(new ForwardSwitchListener(this, pos, forwardingSwitch));

			// Only the exact text "true" turns the accept switch on. Any other value, such as "1"
			// or "TRUE", leaves it off.
			if (items.get(pos).get("accept_call_status").equals("true")) {
				switchAcceptCalls.setChecked(true);
			} else {
				switchAcceptCalls.setChecked(false);
			}

			// The accept listener gets this row's forwarding switch, so it can refuse a change
			// while forwarding is off.
			switchAcceptCalls.setOnCheckedChangeListener(new AcceptCallsSwitchListener(this, forwardingSwitch, switchAcceptCalls, pos));

			return vi;

		}

	}

	/**
	 * Lists the same numbers as the forwarding adapter, with only the number and a release button
	 * on each row.
	 */
	class NumberListAdapter extends BaseAdapter {

		final ManageVNActivity outer = ManageVNActivity.this;
		ArrayList<HashMap<String, String>> items;
		private Context context;
		private LayoutInflater inflater = null;

		public NumberListAdapter(Context c, ArrayList<HashMap<String, String>> items) {
			context = c;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.my_virtual_number_list_item, null);

			TextView vnNumber = (TextView) vi.findViewById(R.id.vnNumber);
			ImageButton unsubscribe = (ImageButton) vi.findViewById(R.id.unsubscribe);

			vnNumber.setText("+" + items.get(pos).get("did"));
			// The click listener is rebuilt on every bind, so a recycled row acts on the number it
			// now shows.
			unsubscribe.setOnClickListener(new com.elvalio.itelmobiledialer.virtualnumber.DidItemClickListener(this, pos));

			return vi;

		}

	}

	/**
	 * Builds a title-less dialog for entering a forwarding target. Cancel closes it, and confirm
	 * passes the typed text and didId to SubmitNumberListener.
	 */
	final void showForwardingDialog(final String didId) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.insert_forwarding_number_dialog);

		// A transparent window background lets the layout draw its own edges instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The back button does not close it, so only the two buttons end it.
		dialog.setCancelable(false);

		final EditText enterNumber = (EditText) dialog.findViewById(R.id.forward_number);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		ImageButton confirm = (ImageButton) dialog.findViewById(R.id.confirm);

		dialog.show();

		cancel.setOnClickListener(new ForwardCancelListener(this, dialog));
		confirm.setOnClickListener(new SubmitNumberListener(this, enterNumber, didId, dialog));
	}

	/**
	 * Sends the release request through assignDid with the owner, did_id and number from the
	 * confirmation dialog, behind a modal spinner.
	 */
	class UnsubscribeTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog progressDialog;

		String didId, owner, number;
		// Set on the one retry that a 106 gets.
		boolean retried;

		public UnsubscribeTask(String owner, String didId, String number) {
			this.didId = didId;
			this.owner = owner;
			this.number = number;
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				int result = api.assignDid(billingApiUrl, owner, didId, number);
				// On 106 the nonce is refreshed here on the worker thread, so the retry started in
				// onPostExecute goes out with the new nonce.
				if (result == 106) {
					api.refreshNonce(billingApiUrl);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when assignDid or refreshNonce throws. The -1 leads to the error toast.
			return -1;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ManageVNActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.unsubscribe_in_progress));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// 0 reloads the list and a first 106 retries the same request once with the new nonce;
			// anything else shows a toast.
			if (result == 0) {
				new LoadNumbersTask().execute();
			} else if (result == 106 && !retried) {
				UnsubscribeTask retry = new UnsubscribeTask(owner, didId, number);
				retry.retried = true;
				retry.execute();
			} else {
				Toast.makeText(ManageVNActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the accept-calls flag for one did_id through setDidStatus behind a spinner, and
	 * reloads the list when the result is 0.
	 */
	class ForwardingTask extends AsyncTask<String, Void, Integer> {
		ProgressDialog progressDialog;
		String didId, flag;

		public ForwardingTask(String didId, String flag) {
			this.didId = didId;
			this.flag = flag;
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				// The API's integer result is passed through unchanged. The -1 below stands for an
				// exception.
				return api.setDidStatus(billingApiUrl, didId, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ManageVNActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.call_Forward_in_progress));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			if (result == 0) {
				new LoadNumbersTask().execute();
			} else if (result == 106) {
				api.refreshNonce(billingApiUrl);
				new ForwardingTask(didId, flag).execute();
			} else {
				Toast.makeText(ManageVNActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sets the forwarding target of one did_id through setForwarding, behind a spinner, and
	 * reloads the list on a 0. The forwarding switch sends an empty number through this same task
	 * when it is turned off.
	 */
	class ForwardNumberTask extends AsyncTask<String, Void, Integer> {

		ProgressDialog progressDialog;
		String number, didId;
		// Set on the one retry that a 106 gets.
		boolean retried;

		public ForwardNumberTask(String number, String didId) {
			this.number = number;
			this.didId = didId;
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				int result = api.setForwarding(billingApiUrl, number, didId);
				if (result == 106) {
					api.refreshNonce(billingApiUrl);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ManageVNActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.call_Forward_in_progress));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			if (result == 0) {
				new LoadNumbersTask().execute();
			} else if (result == 106 && !retried) {
				// Repeats once with the nonce refreshed in doInBackground.
				ForwardNumberTask retry = new ForwardNumberTask(number, didId);
				retry.retried = true;
				retry.execute();
			} else {
				Toast.makeText(ManageVNActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Asks the user to confirm releasing a number.
	 */
	final void showReleaseConfirmation(final String did_id, final String number, final String owner) {
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = this.getLayoutInflater();
		// Reuses the vn_dialog_did_purchase_confirmation layout. Its title and content text are
		// overwritten after the listeners are set.
		View view = inflater.inflate(R.layout.vn_dialog_did_purchase_confirmation, null);
		dialog.setContentView(view);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Unlike the forwarding dialog, this one keeps the default cancelable behaviour, so the
		// back button dismisses it without sending a request.
		dialog.show();

		ImageButton ok = (ImageButton) view.findViewById(R.id.ok_button);
		ImageButton cancel = (ImageButton) view.findViewById(R.id.cancel_button);
		ImageButton crossButton = (ImageButton) view.findViewById(R.id.cross_button);

		// The argument order changes here: this method receives did_id, number, owner, but
		// UnsubscribeClickListener and UnsubscribeTask take owner, did_id, number. Only ok starts
		// the release; cancel and the cross button each just dismiss the dialog.
		ok.setOnClickListener(new UnsubscribeClickListener(this, owner, did_id, number, dialog));
		cancel.setOnClickListener(new ReleaseCancelListener(this, dialog));
		crossButton.setOnClickListener(new ReleaseCrossListener(this, dialog));

		((TextView) (view.findViewById(R.id.dialog_content))).setText("+" + number);
		((TextView) (view.findViewById(R.id.dialog_title))).setText(getString(R.string.want_to_release));

	}

	class DidItemClickListener implements View.OnClickListener {
		final NumberListAdapter adapter;
		final int position;

		DidItemClickListener(NumberListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Passes the row's did_id, did and did_owner in the order showReleaseConfirmation
			// expects.
			adapter.outer.showReleaseConfirmation(adapter.items.get(position).get("did_id"), adapter.items.get(position).get("did"), adapter.items.get(position).get("did_owner"));
		}

	}

	/**
	 * Shows the unnotified count on the badge, for example 3 as "3". The badge is hidden when the
	 * count is 0 or the view is not bound.
	 */
	public void updateNotificationBadge() {
		int newNotificationCount = DataHelper.getInstance(this).getUnnotifiedCount();
		if (notificationView != null && newNotificationCount != 0) {
			notificationView.setVisibility(View.VISIBLE);
			// Joining with "" turns the int into text. setText with a bare int would be read as a
			// resource id instead.
			notificationView.setText("" + newNotificationCount);
		} else {
			hideNotification();

		}
	}

	private void bindNotificationView() {
		notificationView = ((TextView) findViewById(R.id.notification));

	}

	public void hideNotification() {
		// Does nothing until bindNotificationView has set the view.
		if (notificationView != null) {
			notificationView.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with this activity when the activity is constructed, before onCreate registers it.
	 */
	BroadcastReceiver badgeReceiver = new BadgeReceiver(this);
}
