/*
 * Fetches recharge history on a worker thread in two HTTP GET rounds and reports the outcome to a
 * ReportListener as an integer code. The first reply supplies a nonce, and the second request
 * sends an MD5 of nonce, username and password. Its reply is parsed into the caller's ReportItem
 * list. All progress dialog work is posted to the handler, so the helper runnables create, show
 * and dismiss it in posting order.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryTask implements Runnable {

	String username;
	String password;
	int listType;
	ArrayList<ReportItem> reports;
	ReportListener listener;
	Handler handler;
	Context context;

	LoadingDialog progressDialog;

	/**
	 * Posting creation here, before run() posts the show task, lets the handler's queue order
	 * guarantee the dialog exists when it is shown; reports is appended to in place.
	 */
	public RechargeHistoryTask(Context context, Handler handler, int listType,
			String user, String password, ArrayList<ReportItem> reports,
			ReportListener listener) {
		this.reports = reports;
		this.listener = listener;
		this.username = user;
		this.password = password;
		this.handler = handler;
		this.context = context;
		this.listType = listType;
		this.handler.post(new CreateProgressDialogTask(this, context));
	}

	/**
	 * Hashes nonce, username and password concatenated in that order as UTF-8, and hex-encodes the
	 * 16 digest bytes into 32 lowercase characters.
	 */
	private String computeMd5(String nonce, String username, String password) {
		MessageDigest md = null;
		byte byteData[] = null;
		String hash = "";
		String stringtoBemd5 = nonce + username + password;

		Log.d("http", "String to be md5 " + nonce + username + "****");
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(stringtoBemd5.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		byteData = md.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Masking with 0xff turns a negative byte positive, and a single digit is zero-padded,
			// so byte 0x0a yields 0a rather than a.
			String hex = Integer.toHexString(0xff & byteData[i]);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}

		hash = hexString.toString();
		return hash;
	}

	public void run() {
		handler.post(new ShowProgressDialogTask(this));

		HttpParams hp = new BasicHttpParams();

		// Both connecting and waiting for data give up after 10 seconds, which surfaces as the
		// exception that ends the task.
		HttpConnectionParams.setConnectionTimeout(hp, 10 * 1000);
		HttpConnectionParams.setSoTimeout(hp, 10 * 1000);

		String nonce = "";
		// Twenty 365-day years: 20*365*24*60*60 is 630,720,000, which fits in int, and the long
		// 1000l factor gives 630,720,000,000 ms.
		long timeDif = 20 * 365 * 24 * 60 * 60 * 1000l;

		long sysTime = System.currentTimeMillis();

		long fromTime = sysTime - timeDif;

		Log.e("Thread :71", "System.currentTimeMillis() = " + System.currentTimeMillis());
		Log.e("Thread :71", "sysTime = " + sysTime);
		Log.e("Thread :71", "fromTime = " + fromTime);

		// Same query as the second request, except that password and nonce carry no value.
		String first_url = SIPProvider.getInstance().billingUrl.toString()+"api/rechargeHistoryAPINew.jsp?" + "fromTime="
				+ fromTime + "&toTime=" + sysTime + "&currentTime=" + sysTime
				+ "&requestType=" + "BOTH&user=" + username + "&password="
				+ "&nonce=";

		Log.e("Thread :71", "first Url = " + first_url);

		DefaultHttpClient httpClient = new DefaultHttpClient(hp);
		HttpGet httpGet = new HttpGet(first_url);

		String firstResponse = "";
		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity http = httpResponse.getEntity();
			InputStream inputStream = http.getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				firstResponse += line;
			}

		} catch (Exception e) {

			// A network or read failure ends the task with code 1.
			hideProgress();
			e.printStackTrace();
			listener.onRequestResult(1);
			return;

		}

		try {
			// Removing every square bracket lets a reply wrapped in a JSON array parse as one
			// JSONObject.
			String strList = firstResponse.replace("[", "").replace("]", "");
			JSONObject json = new JSONObject(strList);

			String statusCode;
			// statusCode is checked only when a nonce key is present; any value other than "110"
			// ends the task with code 3.
			if (json.has("nonce")) {
				statusCode = json.getString("statusCode");
				nonce = json.getString("nonce");
				if (!statusCode.equals("110")) {
					listener.onRequestResult(3);
					hideProgress();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgress();
			return;
		}

		Log.e("Thread :101 ", "Nonce= " + nonce);

		String md5 = computeMd5(nonce, username, password);

		Log.e("Thread :104", "md5 computed");

				String url=SIPProvider.getInstance().billingUrl.toString()+"api/rechargeHistoryAPINew.jsp?" +
						"fromTime="
						+ fromTime
						+ "&toTime="
						+ sysTime
						+ "&currentTime="
						+ sysTime
						+ "&requestType="
						+ "BOTH&user="
						+ username
						+ "&password="
						+ md5
						+ "&nonce=" + nonce;

		Log.e("Thread :109", "second url is "
				+ url.replace("&password=" + md5 + "&", "&password=****&"));

		httpGet = new HttpGet(url);

		String response = "";
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity http = httpResponse.getEntity();
			InputStream inputStream = http.getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				response += line;
			}

		} catch (Exception e) {
			hideProgress();
			e.printStackTrace();

			listener.onRequestResult(2);
			return;
		}

		Log.e("Thread :", "second response is" + response);

		// A false result, from bad JSON or a statusCode other than "0", ends the task with code 3.
		if (!ReportItem.parseReports(listType, response, reports)) {

			hideProgress();
			listener.onRequestResult(3);
			return;
		}

		hideProgress();
		listener.onRequestResult(4);

	}

	public void hideProgress() {
		handler.post(new DismissProgressDialogTask(this));
	}
}
