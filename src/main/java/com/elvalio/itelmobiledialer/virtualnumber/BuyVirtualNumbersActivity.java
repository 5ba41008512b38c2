/*
 * Lets the user pick a country and buy a number through a billing server's HTTP API. onCreate
 * starts LoadCountryListTask, which fetches a nonce, requests the country list and fills the
 * country spinner. LoadDidListTask loads the offered numbers for a country and region into a
 * RecyclerView, and PurchaseDidTask buys one after the confirmation dialog. Each request is a form
 * POST that carries the user name, an MD5 of nonce, user name and password, and the nonce. The
 * shared fields nonce, countries and didList are written on background threads and read on the UI
 * thread in onPostExecute. A 106 status makes a task reload the nonce and retry once.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import app.database.DataHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BuyVirtualNumbersActivity extends Activity {

    /**
     * Opened once in onCreate, only to read the stored credentials.
     */
    private SharedPreferences prefs;
    /**
     * Empty when nothing is stored. It is sent as "user" in every request, including the nonce
     * request.
     */
    private String username;
    /**
     * Never sent as plain text: computeMd5 folds it into the "pass" hash.
     */
    private String password;
    Spinner countrySpinner;
    private Spinner regionSpinner;
    private RecyclerView didRecycler;
    LinearLayout regionLayout;
    /**
     * Country names taken from the part after "=" on each response line. They are sorted
     * case-insensitively before display.
     */
    ArrayList<String> countries;
    private ArrayList<String> regionNames;
    /**
     * Each map has the keys did_id, did_owner, did and rate. DidListAdapter holds this same list
     * object, so a refill is seen by the next adapter built over it.
     */
    private ArrayList<HashMap<String, String>> didList;
    /**
     * Starts empty and is replaced by loadNonce only when the server returns a nonce. Every hashed
     * request reads it at the moment it runs.
     */
    private String nonce = "";
    /**
     * Read from the SIPProvider singleton when the activity instance is created. The trailing "?"
     * only affects the logged strings, since the parameters travel in the POST body.
     */
    private String billingApiUrl = SIPProvider.getInstance().billingUrl.toString() + "api/didApi.jsp?";
    String selectedNumber = "";
    private DidListAdapter didAdapter;

    private TextView notificationView;

    /**
     * statusCode stays 0 and nonce stays null when the response entity is missing or parsing
     * throws.
     */
    private static class NonceResult{
        public int statusCode;
        public String nonce;
    }

    /**
     * The lists are created before LoadCountryListTask starts because its background work writes
     * into countries right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vn);

        prefs = getApplicationContext().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        countrySpinner = (Spinner) findViewById(R.id.countryList);
        regionSpinner = (Spinner) findViewById(R.id.regionList);
        didRecycler = (RecyclerView) findViewById(R.id.vnList);
        regionLayout = (LinearLayout) findViewById(R.id.regionLayout);
        countries = new ArrayList<String>();
        regionNames = new ArrayList<String>();
        didList = new ArrayList<HashMap<String, String>>();

        new LoadCountryListTask().execute();

        findViewById(R.id.backButton).setOnClickListener(new FinishClickListener(this));
        // Paired with the unregister call in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

        // Must run before onResume, which calls updateNotificationCount; that method skips the
        // badge while notificationView is null.
        bindNotificationView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen comes back to the foreground.
        updateNotificationCount();
    }

    /**
     * A field initializer, so the receiver already exists when onCreate registers it.
     */
    BroadcastReceiver splashReceiver = new SplashReceiver(this);

    /**
     * Runs on the UI thread after the country list loads with status 0. An empty list shows the
     * "no country" text but still installs an empty adapter.
     */
    private void updateCountrySpinner(){
        if(countries.size() == 0){
            ((TextView)findViewById(R.id.noCountryFound)).setVisibility(View.VISIBLE);
        }else{
            ((TextView)findViewById(R.id.noCountryFound)).setVisibility(View.GONE);
        }

        //sorting
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);

        // The array is sized to the list, so toArray fills it and returns the same array.
        String[] items = new String[countries.size()];
        items = countries.toArray(items);

        // The selected-item layout and the drop-down row layout are set separately.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.vn_buy_drop_down_item_selected, items);
        spinnerAdapter.setDropDownViewResource(R.layout.vn_buy_drop_down_item);

        countrySpinner.setAdapter(spinnerAdapter);

        // The listener is attached after the adapter is in place, so it reacts to selections
        // within the new list.
        countrySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    }

    /**
     * Called after a successful DID load. It builds a fresh adapter and layout manager over the
     * shared didList on every call.
     */
    private void updateDidList(){
        if(didList.size() == 0){
            didRecycler.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.noData)).setVisibility(View.VISIBLE);
        }else{
            didRecycler.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.noData)).setVisibility(View.GONE);
        }

        didRecycler.setVisibility(View.VISIBLE);
        didAdapter = new DidListAdapter(didList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        didRecycler.setLayoutManager(layoutManager);
        didRecycler.setAdapter(didAdapter);
    }

    /**
     * Binds each didList map to one row showing the number, a monthly rate and a buy button.
     */
    class DidListAdapter extends RecyclerView.Adapter<DidListAdapter.DidViewHolder>{
        final BuyVirtualNumbersActivity outer = BuyVirtualNumbersActivity.this;
        ArrayList<HashMap<String, String>> didList;

        public DidListAdapter(ArrayList<HashMap<String, String>> didList){
            this.didList = didList;
        }



        @Override
        public void onBindViewHolder(DidViewHolder holder, int position) {
            // Prefixes the stored digits with "+"; for example "15551234" shows as "+15551234".
            holder.didText.setText("+" + didList.get(position).get("did"));
            // The listener gets the adapter and the row position, not the map, and looks the row
            // up itself.
            holder.buyButton.setOnClickListener(new PurchaseClickListener(this, position));
            // Falls back to "USD" when no currency is set. For example rate "2.50" shows as "2.50
            // USD/Month", or "2.50 EUR/Month" when the currency is "EUR".
            if(SIPProvider.currency == null){
                holder.rateText.setText( didList.get(position).get("rate") + " USD" + "/" + "Month");
            }else{
                holder.rateText.setText( didList.get(position).get("rate") + " " + SIPProvider.currency+ "/" + "Month");
            }
        }

        @Override
        public DidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_did_list_items, parent, false);
            return new DidViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return didList.size();
        }

        /**
         * Caches the three row views so binding needs no repeated lookups.
         */
        public class DidViewHolder extends RecyclerView.ViewHolder{
            private TextView didText;
            private ImageButton buyButton;
            private TextView rateText;

            private DidViewHolder(View view) {
                super(view);
                didText = view.findViewById(R.id.did);
                buyButton = view.findViewById(R.id.buy);
                rateText = view.findViewById(R.id.didRate);
            }
        }
    }

    /**
     * Shows a custom dialog naming the number. The confirm button's listener receives didId,
     * didOwner and the dialog, while the cancel and cross buttons each get their own listener with
     * the dialog.
     */
    final void showPurchaseConfirmation(String didId, String did, String rate, String didOwner){

        final Dialog dialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.vn_dialog_did_purchase_confirmation, null);
        dialog.setContentView(dialogView);
        // A transparent window background lets the layout's own background be the visible dialog
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ImageButton confirmButton = dialogView.findViewById(R.id.ok_button);
        confirmButton.setOnClickListener(new ConfirmClickListener(this, didId, didOwner, dialog));
        ImageButton dismissButton = dialogView.findViewById(R.id.cancel_button);
        dismissButton.setOnClickListener(new BuyDialogDismissListener(this, dialog));
        ImageButton crossButton = dialogView.findViewById(R.id.cross_button);
        crossButton.setOnClickListener(new BuyDialogCancelListener(this, dialog));
        TextView content = dialogView.findViewById(R.id.dialog_content);
        // Shows the number with the same "+" prefix as the list rows.
        content.setText("+" + did);
    }

    private void bindNotificationView(){
        notificationView = (TextView)findViewById(R.id.notification);
    }

    /**
     * Reads the count of unnotified items from DataHelper. The badge shows that count only when
     * the view is bound and the count is nonzero; otherwise it is hidden.
     */
    public void updateNotificationCount(){
        DataHelper dbHelper = DataHelper.getInstance(this);
        int count = dbHelper.getUnnotifiedCount();
        if(notificationView != null && count != 0){
            notificationView.setVisibility(View.VISIBLE);
            // Concatenating with "" makes a String, so setText(CharSequence) is called and not the
            // int overload that looks up a resource id; a count of 3 shows "3".
            notificationView.setText("" + count);
        }else{
            hideNotification();
        }
    }

    public void hideNotification(){
        if(notificationView != null){
            notificationView.setVisibility(View.GONE);
        }
    }
    /**
     * Called only from background work. A failed request (null result) or a response without a
     * nonce leaves the previous nonce in place.
     */
    private void loadNonce(){
        NonceResult result = requestNonce(billingApiUrl, username, password);
        if(result != null){
            if(result.nonce != null){
                nonce = result.nonce;
            }
        }
    }

    /**
     * Returns 0 after filling countries, 106 when the server reports that status, and -1 for every
     * other outcome. The response is expected as newline-separated lines: a status line, then one
     * key=value line per country.
     */
    private int requestCountryList(String url, String username, String password, String nonce){
        HttpResponse getResponse = null;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // The capacity is only a starting size; the list grows to hold all four pairs.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("user", username));
            // The hash is the lowercase hex MD5 of nonce + username + password, in that order.
            nameValuePairs.add(new BasicNameValuePair("pass", computeMd5(nonce, username, password)));
            nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
            nameValuePairs.add(new BasicNameValuePair("service_type", "3"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // The log prints "***" in place of the hash, but includes the user name and nonce.
            Log.v("Tavrin", "Country List Request Url: " + url + "user=" + username + "&pass=***&nonce="+nonce+"&service_type=3");
            getResponse = httpClient.execute(httpPost);

        }catch(Exception e){
            Log.e("Tavrin", "Exeption while http execute of get nonce - "+ e.getMessage());
            return -1;
        }


        // getResponse is non-null here because a failed execute has already returned -1.
        final HttpEntity responseEntity = getResponse.getEntity();
        if(responseEntity == null)
        {
            Log.d("Tavrin", "responseEntity is null");
        }
        else
        {
            try
            {
                String serverResponse;
                serverResponse = EntityUtils.toString(responseEntity);
                Log.d("Tavrin", "Response before parsing "+ serverResponse.trim());
                String[] parsed = (serverResponse.trim().split("\n"));
                // Every non-digit is stripped, so "status=0" gives 0 and "status=106" gives 106. A
                // line with no digits makes parseInt throw, which the catch turns into -1.
                int status = Integer.parseInt(parsed[0].replaceAll("\\D", ""));
                // A response holding only the status line makes parsed[1] throw, so it ends in the
                // catch with -1.
                if(status == 0 && parsed[1].length() > 0)
                {
                    // Cleared only after a good status, so a failed call leaves the earlier
                    // countries in place.
                    countries.clear();
                    for(int i=1; i < parsed.length; i++){
                        String[] s = parsed[i].split("=");

                        // A line without "=" throws here, so the method returns -1 with countries
                        // holding only the lines before it.
                        countries.add(s[1]);
                        Log.v("Tavrin", "Adding Country: " + s[1]);
                    }
                    return 0;
                }
                else if ( status == 106 ) {
                    return 106;
                }
                else {
                    // runs on a background thread, so the toast goes through the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyVirtualNumbersActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
                        }
                    });
                    return -1;
                }
            }
            catch( Exception e)
            {
                Log.v("Tavrin", "Country list Response parsing Error: " + e.getMessage());
                return -1;
            }
        }

        // Reached only when the response has no entity.
        return -1;
    }

    /**
     * Returns 0 after refilling didList, 106 passed through, or -1 otherwise. Records are
     * separated by "<br/>", and each record's fields by ";".
     */
    private int requestDidList(String url, String username, String password, String nonce, String country, String region){
        HttpResponse getResponse = null;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("user", username));
            nameValuePairs.add(new BasicNameValuePair("pass", computeMd5(nonce, username, password)));
            nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
            nameValuePairs.add(new BasicNameValuePair("service_type", "2"));
            nameValuePairs.add(new BasicNameValuePair("request_type", "2"));
            nameValuePairs.add(new BasicNameValuePair("country_name", country));
            // The region argument is sent under the name city_code.
            nameValuePairs.add(new BasicNameValuePair("city_code", region));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.v("Tavrin", "DID List Request Url: " + url + "user=" + username + "&pass=***&nonce="+nonce+"&service_type=2&country_name="+country+"&city_code="+region+"&request_type=2");
            getResponse = httpClient.execute(httpPost);

        }catch(Exception e){
            Log.e("Tavrin", "Exeption while http execute of get DID List - "+ e.getMessage());
            return -1;
        }


        final HttpEntity responseEntity = getResponse.getEntity();
        if(responseEntity == null)
        {
            Log.d("Tavrin", "responseEntity is null");
        }
        else
        {
            try
            {
                String serverResponse;
                serverResponse = EntityUtils.toString(responseEntity);
                Log.d("Tavrin", "Response before parsing "+ serverResponse.trim());
                // The first part holds the status, and each later part is one number record.
                String[] parsed = (serverResponse.trim().split("<br/>"));
                int status = Integer.parseInt(parsed[0].replaceAll("\\D", ""));
                if(status == 0 && parsed[1].length() > 0)
                {
                    didList.clear();
                    for(int i = 1; i < parsed.length; i++){
                        HashMap<String, String> item = new HashMap<String, String>();
                        // Fields are read by position, not by key. For
                        // "id=7;owner=2;did=15551234;rate=3" the map gets did_id "7", did_owner
                        // "2", did "15551234" and rate "3". Fields past the fourth are ignored.
                        String[] fields = parsed[i].split(";");
                        int fieldIndex = 0;
                        for(String field : fields) {
                            switch (fieldIndex){
                                case 0:
                                    item.put("did_id", field.split("=")[1]);
                                    break;
                                case 1:
                                    item.put("did_owner", field.split("=")[1]);
                                    break;
                                case 2:
                                    item.put("did", field.split("=")[1]);
                                    break;
                                case 3:
                                    item.put("rate", field.split("=")[1]);
                                    break;
                            }
                            fieldIndex++;
                        }
                        // A record with fewer than four fields is still added, just without the
                        // missing keys.
                        didList.add(item);
                    }
                    return 0;
                }
                else if ( status == 106 ) {
                    return 106;
                }
                else {
                    // runs on a background thread, so the toast goes through the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BuyVirtualNumbersActivity.this, "Error Occured!", Toast.LENGTH_LONG).show();
                        }
                    });
                    return -1;
                }
            }
            catch( Exception e)
            {
                Log.v("Tavrin", "Country list Response parsing Error: " + e.getMessage());
                return -1;
            }
        }

        return -1;
    }

    /**
     * Returns the digits of the whole trimmed response as the status, or -1 when the request
     * fails, the entity is missing or no digits remain.
     */
    private int purchaseDid(String url, String username, String password, String nonce, String didId, String did_owner){
        HttpResponse getResponse = null;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("user", username));
            nameValuePairs.add(new BasicNameValuePair("pass", computeMd5(nonce, username, password)));
            nameValuePairs.add(new BasicNameValuePair("nonce", nonce));
            nameValuePairs.add(new BasicNameValuePair("service_type", "2"));
            // Same service_type as the DID list request, with request_type 5 in place of 2.
            nameValuePairs.add(new BasicNameValuePair("request_type", "5"));
            nameValuePairs.add(new BasicNameValuePair("did_id", didId));
            nameValuePairs.add(new BasicNameValuePair("did_owner", did_owner));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.v("Tavrin", "DID List Request Url: " + url + "user=" + username + "&pass=***&nonce="+nonce+"&service_type=2&did_id="+didId+"&did_owner="+did_owner+"&request_type=5");
            getResponse = httpClient.execute(httpPost);

        }catch(Exception e){
            Log.e("Tavrin", "Exeption while http execute of get DID List - "+ e.getMessage());
            return -1;
        }


        final HttpEntity responseEntity = getResponse.getEntity();
        if(responseEntity == null)
        {
            Log.d("Tavrin", "responseEntity is null");
        }
        else
        {
            try
            {
                String serverResponse;
                serverResponse = EntityUtils.toString(responseEntity);
                Log.d("Tavrin", "DID Purchase Response before parsing "+ serverResponse.trim());
                // All digits in the response are joined. "status=0" gives 0, but "code=1;x=2"
                // would give 12.
                return Integer.parseInt(serverResponse.trim().replaceAll("\\D", ""));
            }
            catch( Exception e)
            {
                Log.v("Tavrin", "DID Purchase Response parsing Error: " + e.getMessage());
                return -1;
            }
        }

        return -1;
    }

    /*
        Requests a nonce from the billing server.
        The parsed response holds the status code and, if present, the nonce.
        Returns null if the request could not be sent.
     */
    private NonceResult requestNonce(String url, String username, String password){
        // Sends a fixed pass of "1" and an empty nonce in place of the hash. For
        // "status=0;nonce=abc", parseResponse yields ["0","abc"], so statusCode is 0 and nonce is
        // "abc".
        Log.d("Tavrin", "**********Inside get nonce new************");
        NonceResult result = new NonceResult();
        HttpResponse getResponse = null;
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("user", username));
            nameValuePairs.add(new BasicNameValuePair("pass", "1"));
            nameValuePairs.add(new BasicNameValuePair("service_type", "3"));
            nameValuePairs.add(new BasicNameValuePair("nonce", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.v("Tavrin", "Nonce Url: " + url + "user=" + username + "&pass=1&service_type=3&nonce=");
            getResponse = httpClient.execute(httpPost);

        }catch(Exception e){
            Log.e("Tavrin", "Exeption while http execute of get nonce - "+ e);
            e.printStackTrace();
            return null;
        }


        final HttpEntity responseEntity = getResponse.getEntity();
        if(responseEntity == null)
        {
            Log.d("Tavrin", "responseEntity is null");
        }
        else
        {
            try
            {
                String serverResponse;
                serverResponse = EntityUtils.toString(responseEntity);
                Log.d("Tavrin", "Response before parsing "+ serverResponse.trim());
                String[] parsed = parseResponse(serverResponse.trim());
                if(parsed != null){
                    // A response with more than two fields matches neither branch and keeps the
                    // defaults: status 0 and null nonce.
                    if(parsed.length == 1){
                        result.statusCode = Integer.parseInt(parsed[0]);
                        result.nonce = null;
                    }else if(parsed.length == 2){
                        result.statusCode = Integer.parseInt(parsed[0]);
                        result.nonce = parsed[1];
                    }
                }else{
                    result.statusCode = -1;
                    result.nonce = null;
                    Log.d("Tavrin", "Response can not be parsed properly");
                }
            }
            catch( Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /*
        Split up the response to its parameter values.
        returns null if it can not parse properly.
        Format must be as
        "key1=value1;key2=value2;...keyN=valueN;"
     */
    private String[] parseResponse(String response){
        Log.d("Tavrin", "Trying to parse server response");
        // String.split drops trailing empty strings, so "a=1;b=2;" gives two parts and then
        // ["1","2"]. A part such as "k=" splits into one element, which makes the whole result
        // null, as does an empty response.
        String[] firstSplit = response.split(";");
        String[] result = new String[firstSplit.length];
        for(int i = 0; i < firstSplit.length; i++){
            String[] s = firstSplit[i].split("=");
            if(s.length != 2) {
                result = null;
                break;
            }else{
                Log.d("Tavrin", firstSplit[i].trim());
                // Keys are dropped and only the values are kept, in their original order.
                result[i] = s[1];
            }

        }
        return result;
    }

    /**
     * Hex-encodes the MD5 digest as 32 lowercase characters.
     */
    private String computeMd5(String nonce, String username, String password){
        String post = nonce+username+password;
        Log.d("Tavrin", "Computing md5 of nonce and credentials");
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(post.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] digest = mdEnc.digest();
        StringBuffer md5sb = new StringBuffer();

        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading "1". Byte
            // 0x0A gives 266, which is "10a", then "0a"; byte -1 gives 255 + 256 = 511, which is
            // "1ff", then "ff".
            md5sb.append(Integer.toString(( digest[i] & 0xff )+ 0x100 , 16).substring(1));
        }
        return md5sb.toString();
    }

    /**
     * Takes country and region as execute arguments 0 and 1, and keeps them so a retry can resend
     * the same pair.
     */
    class LoadDidListTask extends AsyncTask<String, Void, Integer> {
        ProgressDialog progressDialog;
        String[] parameter;
        // Set on the one retry that a 106 gets.
        boolean retried;

        @Override
        protected Integer doInBackground(String... parameter) {
            this.parameter = parameter;
            try{
                // Uses whatever nonce is current when the task runs in the background.
                int response = requestDidList(billingApiUrl, username, password, nonce, parameter[0], parameter[1]);
                // The nonce is reloaded here, off the UI thread, so the retry started in
                // onPostExecute sends the new one.
                if(response == 106){
                    loadNonce();
                }
                return response;
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by touch or back press, so it stays until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(BuyVirtualNumbersActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.loading_did_data));
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Integer response) {
            progressDialog.dismiss();
            if(response == 0){
                updateDidList();
            }else if(response == 106 && !retried){
                LoadDidListTask retry = new LoadDidListTask();
                retry.retried = true;
                retry.execute(parameter);
            }else{
                // Any failure, including a second 106, hides the list and shows the "no data"
                // text.
                didRecycler.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.noData)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The number is fixed by the constructor, so execute is called with no arguments.
     */
    class PurchaseDidTask extends AsyncTask<String, Void, Integer> {
        final BuyVirtualNumbersActivity outer = BuyVirtualNumbersActivity.this;
        ProgressDialog progressDialog;
        String didId = "";
        String didOwner = "";
        // Set on the one retry that a 106 gets.
        boolean retried;

        public PurchaseDidTask(String didId, String didOwner){
            this.didId = didId;
            this.didOwner = didOwner;
        }

        @Override
        protected Integer doInBackground(String... parameter) {
            try{
                int response = purchaseDid(billingApiUrl, username, password, nonce, didId, didOwner);
                // As in LoadDidListTask, a 106 reloads the nonce before the one retry.
                if(response == 106){
                    loadNonce();
                }
                return response;
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BuyVirtualNumbersActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.buy_did_data));
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Integer response) {
            progressDialog.dismiss();
            if(response == 0){
                // On status 0, shows a success dialog that cannot be dismissed except by its OK
                // button, whose listener receives this task.
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(BuyVirtualNumbersActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                dlgAlert.setMessage(getResources().getString(R.string.did_purchase_successfull))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok_button), new GoToManageListener(this));
                AlertDialog alert = dlgAlert.create();
                alert.show();

            }else if(response == 106 && !retried){
                // The retry carries the same didId and didOwner and is marked so it cannot retry
                // again.
                PurchaseDidTask retry = new PurchaseDidTask(didId, didOwner);
                retry.retried = true;
                retry.execute();
            }else{
                // Shown for -1, any other status, and a 106 after the retry.
                Toast.makeText(BuyVirtualNumbersActivity.this, "DID Purchase Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads a fresh nonce at the start of every run, so a retry after 106 gets a new nonce without
     * a separate reload.
     */
    private class LoadCountryListTask extends AsyncTask<Void, Void, Integer>{

        ProgressDialog progressDialog;
        // Set on the one retry that a 106 gets.
        boolean retried;
        @Override
        protected Integer doInBackground(Void... voids) {
            try{
                loadNonce();
                // The nonce loaded on the line above is read here, in the same background thread.
                return requestCountryList(billingApiUrl, username, password, nonce);
            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BuyVirtualNumbersActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.loading_country_data));
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer response) {
            progressDialog.dismiss();
            // Status 0 fills the spinner, a first 106 retries once, and anything else shows the
            // "no country" text.
            if(response == 0){
                updateCountrySpinner();
            }else if(response == 106 && !retried){
                LoadCountryListTask retry = new LoadCountryListTask();
                retry.retried = true;
                retry.execute();
            }else{
                ((TextView)findViewById(R.id.noCountryFound)).setVisibility(View.VISIBLE);
            }
        }
    }
}
