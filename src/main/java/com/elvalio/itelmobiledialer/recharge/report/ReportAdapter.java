/*
 * Binds ReportItem entries to rows of the recharge_share_report_item layout for a ListView.
 * getView inflates a row once and caches its TextViews in a ReportViewHolder stored as the view
 * tag. It then fills them from the item at that position of the shared list.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dialer_lite.ringbery.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReportAdapter extends ArrayAdapter<ReportItem> {
	
	Context context;
	List<ReportItem> reports;
	LayoutInflater inflater;
	
	
	public ReportAdapter(Context context, LayoutInflater inflater,
			List<ReportItem> reports) {
		super(context, R.layout.recharge_share_report_item, reports);
		this.context = context;
		this.inflater = inflater;
		this.reports = reports;
	}

	/**
	 * Recycled rows arrive as convertView with a holder already in their tag, so findViewById runs
	 * only for newly inflated rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReportViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ReportViewHolder();
			rowView = inflater.inflate(R.layout.recharge_share_report_item,
					null);
			holder.description = (TextView) rowView
					.findViewById(R.id.description);
			holder.rechargeBy = (TextView) rowView
					.findViewById(R.id.rechargeBy);
			holder.time = (TextView) rowView.findViewById(R.id.time);
			holder.date = (TextView) rowView.findViewById(R.id.date);
			holder.amount = (TextView) rowView.findViewById(R.id.amount);

			rowView.setTag(holder);
		} else {
			holder = (ReportViewHolder) rowView.getTag();
		}

		ReportItem report = reports.get(position);

		// Amount is shown with a leading dollar sign, and rechargeBy holds the gateway type set
		// during parsing.
		holder.amount.setText("$"+report.getAmount());
		holder.rechargeBy.setText(report.getRechargeBy());
		holder.description.setText(report.description);

		// Only the text before the first space of dateTime is shown as the date; a value without a
		// space is shown whole.
		String date = report.getDateTime().split(" ")[0];

		holder.date.setText(date);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateToday = format.format(new Date());
		if (position == 0) {
			// the first entry is checked against today and yesterday, without changing its label
			if (date.equals(dateToday)) {
			} else {
				String yesterdayModified = format.format(new Date(System
						.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
				if (date.equals(yesterdayModified)) {
				}
			}
		}

		return rowView;

	}
	
	private class ReportViewHolder {

		TextView rechargeBy, date, time, description, amount;

	}



}
