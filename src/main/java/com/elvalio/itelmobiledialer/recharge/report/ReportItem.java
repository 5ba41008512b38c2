/*
 * Holds one recharge record and turns a server reply into a list of them. parseReports reads a
 * statusCode and cuts the record array out of the raw text. It maps each element through Gson into
 * a ReportObj and copies its fields into new ReportItem objects. The class also serves as a
 * Comparator on dateTime text.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.util.Log;

import com.google.gson.Gson;
import com.elvalio.itelmobiledialer.model.ReportObj;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportItem implements Comparator<ReportItem> {
	
	String description, rechargeBy;
	
	String dateTime;
	

	public String getAmount() {
		return amount;
	}



	String reportType;
	String amount;
	public String getDateTime() {
		return dateTime;
	}



	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}



	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public void setRechargeBy(String rechargeBy) {
		this.rechargeBy = rechargeBy;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	  /**
	   * Appends to reports without clearing it, and returns true only when statusCode is "0", even
	   * if no records follow; a missing statusCode, any other code or a JSONException returns
	   * false.
	   */
	  public static boolean parseReports(int type, String data,
              ArrayList<ReportItem> reports) {
			Boolean status = false;
			
			
			ArrayList<ReportObj> repObjArr = new ArrayList<ReportObj>();
			String strList, statusCode;
			strList = data.replace("[", "").replace("]", "").trim();
			Log.i("jsmith","--------> storing values for listType = "+type);
			try
			{
			JSONObject json = new JSONObject(strList);
			
			statusCode = json.has("statusCode") ? json
					.getString("statusCode") : "";
			if (statusCode.equals("0")) {
				
				
				// skip the two leading status fields to get the record array
				String str = data.substring(data.indexOf(",") + 1);
				str=str.trim();
				str=str.substring(str.indexOf(",")+1);
				str=str.trim();
				// Example: for [{"statusCode":"0","k":"v"},{r1},{r2}] the two cuts leave
				// {r1},{r2}] and the prepended bracket makes the array [{r1},{r2}].
				str = "[" +str;
				Gson gson = new Gson();
				JSONArray records = new JSONArray(str);
				if (records.length() > 0) {

					for (int i = 0; i < records.length(); i++) {

						repObjArr.add(gson.fromJson(
								records.getJSONObject(i).toString(),
								ReportObj.class));

					}

				}

				

				for (int i = 0; i < repObjArr.size(); i++) {

					ReportItem report = new ReportItem();

					report.setDateTime(repObjArr.get(i).getFormattedDate());
					// reportType and description both take the record's description.
					report.setReportType(repObjArr.get(i).getDescription());
					report.setAmount(repObjArr.get(i).getAmount());
					report.setDescription(repObjArr.get(i).getDescription());
					report.setRechargeBy(repObjArr.get(i).getGatewayType());

					reports.add(report);

				}
				
				status=true;
			}
			else{
				return false;
			}
			
			
		} catch (JSONException ex) {

			ex.printStackTrace();
			return status;

		}
			Log.e("list size",""+reports.size());
			return status;
		
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRechargeBy(){
		return rechargeBy;
	}
	 
	@Override
	public int compare(ReportItem i1, ReportItem i2) {

		// Items compare as equal unless both dateTime strings parse as dd-MM-yyyy HH:mm:ss; then
		// the strings themselves are compared with the arguments swapped, giving descending text
		// order.
		if (parseDate(i1.getDateTime()) != null
				&& parseDate(i2.getDateTime()) != null) {
			return i2.getDateTime().compareTo(i1.getDateTime());
		}

		return 0;
	}

	/**
	 * Returns null after printing the stack trace when s does not match the pattern.
	 */
	public Date parseDate(String s) {
		Date date = null;
		
		String dateNotination = "dd-MM-yyyy HH:mm:ss";
		DateFormat format = new SimpleDateFormat(dateNotination);
		try {
			date = format.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
