/*
 * Shows the user's numbers from the local table. onCreateView starts loader 0 on didUri and calls
 * refresh. The (2,1) task writes the server's list into the table, and the loader's new cursor is
 * copied into the adapter's list. A settings or purchase result restarts the loader and refreshes
 * again. The fragment takes DidRequestTask's replies, but none of its callbacks act.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

import app.database.DataHelper;

/**
 * The user's numbers: rows from the local table (DidCursorLoader, reloaded when didUri changes),
 * which a (2,1) request refreshes from the server. A row opens its settings, "add" the purchase.
 */
public class DidListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, DidActionCallback
{
	Cursor didCursor;
	private DidListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.did_list_fragment, container, false);
		ListView list = root.findViewById(R.id.did_list);
		adapter = new DidListAdapter(this);
		list.setAdapter(adapter);
		list.setEmptyView(root.findViewById(R.id.no_did));
		// Back finishes the host activity; add_did starts the purchase.
		root.findViewById(R.id.back_button).setOnClickListener(new FinishActivityClickListener(this));
		root.findViewById(R.id.add_did).setOnClickListener(new AddDidClickListener(this));
		// Loader id 0 is the one restartLoader reuses in onActivityResult.
		getLoaderManager().initLoader(0, null, this);
		// The local rows show first, and the server's list replaces them when the task has written
		// it.
		refresh();
		return root;
	}

	/** Asks the server for the user's numbers; the task stores them in the local table. */
	void refresh()
	{
		// This is the only request the fragment starts, so the other reply callbacks never get
		// data from it.
		new DidRequestTask(2, 1, getActivity(), this).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 259385: settings (a released number's id as data), 28488: a number was bought.
		if ((requestCode == 259385 || requestCode == 28488) && resultCode == Activity.RESULT_OK)
		{
			// Restarting forces a new query now rather than waiting for a change notice, and
			// refresh then brings the server's view.
			getLoaderManager().restartLoader(0, null, this);
			refresh();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The whole table: no projection, selection or sort order, so rows come in the provider's
		// default order.
		return new DidCursorLoader(this, getActivity(), DataHelper.didUri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Cleared first so that each reload replaces the rows rather than adding to them.
		adapter.dids.clear();
		// A null or empty cursor leaves the list empty, and the no_did view shows instead.
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				// The table's _id becomes the DID's id. The five-value constructor leaves expiry
				// seconds at 0 and rate null.
				adapter.dids.add(new DID(cursor.getString(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("didOwner")),
						cursor.getString(cursor.getColumnIndex("didNumber")),
						cursor.getString(cursor.getColumnIndex("forwardedNumber")),
						cursor.getString(cursor.getColumnIndex("expiredDate"))));
			}
			while (cursor.moveToNext());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// The loader's data is going away, so the rows are cleared to match.
		adapter.dids.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onUserDidsLoaded(ArrayList<DID> userDids)
	{
		// The rows come through the loader once the task has written them.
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

	/**
	 * Nothing is shown on failure, so the list keeps the local rows.
	 */
	@Override
	public void onRequestFailed(String message)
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

	/** One row per number: the number and its expiry; a tap opens the number's settings. */
	static class DidListAdapter extends BaseAdapter
	{
		final DidListFragment fragment;
		/**
		 * Filled only by the loader callbacks, on the main thread.
		 */
		final ArrayList<DID> dids = new ArrayList<DID>();

		DidListAdapter(DidListFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public int getCount()
		{
			return dids.size();
		}

		@Override
		public Object getItem(int position)
		{
			return dids.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is just the position, so it stays stable only while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as-is: its texts and listener are set again below, so it
			// never shows an older number.
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.did_list_item, parent, false);
			((TextView) row.findViewById(R.id.did_number)).setText("+" + dids.get(position).getDidNumber());
			((TextView) row.findViewById(R.id.expire_in)).setText(dids.get(position).getExpireDate());
			// A new listener with this position on every bind, so a recycled row opens the DID it
			// now shows.
			row.setOnClickListener(new DidItemClickListener(this, position));
			return row;
		}
	}
}
