/*
 * Shows a list of recharge history records loaded in the background. onCreateView reads stored
 * credentials and binds an adapter to the shared reports list. If any network is connected, it
 * starts a RechargeHistoryTask thread, which appends to that list and calls onRequestResult from
 * the worker thread. Each result that touches the UI is posted to the fragment's handler, which
 * refreshes the list or shows a timeout toast.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;
import java.util.Collections;

public class RechargeReportFragment extends Fragment implements ReportListener, View.OnClickListener {
	
	ListView listView;
	ArrayList<ReportItem> reports = new ArrayList();
	Handler handler = new Handler();

	ReportAdapter adapter;
	private String username;
	private String password;
	private SharedPreferences prefs;
	int listType=0;
	LinearLayout emptyView;
	
	/**
	 * True as soon as any network reported by getAllNetworkInfo is CONNECTED; false when there is
	 * no connectivity service, the array is null or no entry is connected.
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * adapter is set in onCreateView, which the fragment lifecycle runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	private ViewGroup rootView = null;
	
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {   
    	rootView = (ViewGroup) layoutInflater.inflate(R.layout.recharge_report_main, null);
		
		Log.i("jsmith", "listType = " + listType);
		
		emptyView = (LinearLayout) rootView.findViewById(R.id.noDataAvailable);
        emptyView.setVisibility(View.GONE);

		Activity activity = getActivity();

		prefs = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

		// Both default to an empty string when nothing is stored in the "MobileDialer"
		// preferences.
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");

		adapter = new ReportAdapter(getActivity(), getLayoutInflater(),reports);
		listView = (ListView) rootView.findViewById(android.R.id.list);

		if (isNetworkAvailable(getActivity())) {
			RechargeHistoryTask task = new RechargeHistoryTask(getActivity(), handler, listType,
					username, password, reports, this);
			// The network work runs off the calling thread, and its results come back through
			// onRequestResult on that worker thread.
			Thread historyThread = new Thread(task);
			historyThread.start();
		} else {
            Toast.makeText(getActivity(), "No active internet connection", Toast.LENGTH_SHORT).show();
		}

		Collections.sort(reports, new ReportItem());
		listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        }
    }

	/**
	 * Called on the worker thread, so every UI change is posted to handler; code 3 only logs, and
	 * any code outside 1 to 4 is ignored.
	 */
	@Override
	public void onRequestResult(int result) {
		
		switch(result){
		
		case 4:
			// success scenario
			
			//list should be refreshed
			handler.post(new ReportListRefresher(this));
			break;
			
		case 3:
			// parse failure
			
			Log.d("http", "Parse Failure");
			break;
		
		case 2:
			
			// second request failed
			
			Log.d("http", "Second Request failed");
			
			handler.post(new SecondRequestFailedToast(this));
			
			break;
		
			
		case 1:
			
			// first request failed
			
			handler.post(new FirstRequestFailedToast(this));
			
			Log.d("http", "First request failed");
			break;
			
		
		}
	}
}
