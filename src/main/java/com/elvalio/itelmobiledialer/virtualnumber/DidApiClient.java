/*
 * Talks to a billing server's DID endpoint over HTTP POST to list, assign, forward and switch the
 * user's DIDs, authenticating each request with an MD5 of nonce, username and password. The nonce
 * is a static field shared by every instance. It starts empty and is replaced only by
 * refreshNonce, which asks the server for a new one through requestNonce and parseResponse.
 * getDidList, isDidActive and setDidStatus retry once after a 106 status by refreshing the nonce,
 * while assignDid, setForwarding and post hand 106 back for the caller to handle. Each request
 * opens a new DefaultHttpClient and blocks until the reply arrives.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DidApiClient {
    private String apiUrl;
    private Context context;
    /**
     * Rows from the last successful list reply, each a map keyed did, did_id, did_owner,
     * forwarded_number, exp_date and sometimes accept_call_status; fetchDidList clears and refills
     * it, and getDidList copies it out.
     */
    private ArrayList<HashMap<String, String>> didList;
    private String password;
    private String username;
    /**
     * Shared by all instances, so one refreshNonce changes the nonce and hash that every client
     * sends next; it stays the empty string until a refresh brings back a value.
     */
    private static String nonce = "";

    /**
     * Holds a nonce reply: the status code and, when the server sent a second field, the nonce; a
     * field left unset stays 0 or null.
     */
    private static class NonceResponse {
        public int code;
        public String value;

        private NonceResponse() {
        }
    }

    /**
     * Keeps the credentials for hashing on every request; the shared nonce is not touched, so a
     * new client reuses whatever nonce an earlier one obtained.
     */
    public DidApiClient(Context context, String username, String password) {
        this.apiUrl = SIPProvider.getInstance().billingUrl.toString() + "api/didApi.jsp?";
        this.username = username;
        this.password = password;
        this.context = context;
        this.didList = new ArrayList();
    }

    /**
     * Splits a reply like "code=0;nonce=abc" on ';' and keeps the text after '=' in each part,
     * giving {"0","abc"}. Any part that does not split into exactly two pieces makes the whole
     * result null; that includes a part with an empty value such as "nonce=", because Java's split
     * drops the trailing empty string.
     */
    private String[] parseResponse(String response_text) {
        Log.d("Jonas", "Trying to parse server response");
        String[] response_fields = response_text.split(";");
        String[] response_params = new String[response_fields.length];
        for (int i = 0; i < response_fields.length; i++) {
            String[] param_name_val = response_fields[i].split("=");
            if (param_name_val.length == 2) {
                Log.d("Jonas", response_fields[i].trim());
                response_params[i] = param_name_val[1];
            } else {
                return null;
            }
        }
        return response_params;
    }

    /**
     * Posts service_type 3 with an empty nonce and reads the reply through parseResponse: one
     * field sets only the code, two set code and nonce value. Returns null if the request throws;
     * a missing body, more than two fields or a non-numeric code leave the object with whatever
     * was set so far, so callers check value before using it.
     */
    private NonceResponse requestNonce(String url, String username, String password) {
        Log.d("Jonas", "**********Inside get nonce new************");
        HttpClient httpClient = null;
        NonceResponse mNonceResponse = new NonceResponse();
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", username));
            params.add(new BasicNameValuePair("pass", "1"));
            params.add(new BasicNameValuePair("service_type", "3"));
            params.add(new BasicNameValuePair("nonce", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "Nonce Url: " + url + "user=" + username + "&pass=1&service_type=3&nonce=");
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get nonce - " + e);
            e.printStackTrace();
            return null;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
        } else {
            try {
                String response_text = EntityUtils.toString(httpResponse.getEntity());
                Log.d("Jonas", "Response before parsing " + response_text.trim());
                String[] parsed_response = parseResponse(response_text.trim());
                if (parsed_response != null) {
                    if (parsed_response.length == 1) {
                        mNonceResponse.code = Integer.parseInt(parsed_response[0]);
                        mNonceResponse.value = null;
                    } else if (parsed_response.length == 2) {
                        mNonceResponse.code = Integer.parseInt(parsed_response[0]);
                        mNonceResponse.value = parsed_response[1];
                    }
                } else {
                    // -1 marks a reply parseResponse rejected; value stays null, so refreshNonce
                    // keeps the old nonce.
                    mNonceResponse.code = -1;
                    mNonceResponse.value = null;
                    Log.d("Jonas", "Response can not be parsed properly");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return mNonceResponse;
    }

    /**
     * Tries the list with the current nonce; on 106 it refreshes the nonce and tries exactly once
     * more. The result is a new list holding the same map objects as didList, so a later fetch
     * that clears didList does not empty it.
     */
    public ArrayList<HashMap<String, String>> getDidList(String url) {
        int respCode = fetchDidList(url, this.username, this.password, nonce);
        ArrayList<HashMap<String, String>> purchasedDIDList = new ArrayList();
        if (respCode == 0) {
            purchasedDIDList = new ArrayList(this.didList);
        } else if (respCode == 106) {
            refreshNonce(url);
            respCode = fetchDidList(url, this.username, this.password, nonce);
            if (respCode == 0) {
                purchasedDIDList = new ArrayList(this.didList);
            }
        }
        // null when the list could not be read, so that callers tell it from an empty list
        return respCode == 0 ? purchasedDIDList : null;
    }

    /**
     * Leaves the shared nonce unchanged when the request failed or the reply carried no nonce, so
     * the next request reuses the old one.
     */
    public void refreshNonce(String url) {
        NonceResponse mNonceResponse = requestNonce(url, this.username, this.password);
        if (!(mNonceResponse == null || mNonceResponse.value == null)) {
            nonce = mNonceResponse.value;
        }
    }

    /**
     * Returns 0 after filling didList, 106 unchanged so the caller can renew the nonce, and -1 for
     * any other failure. The first line of the body holds the status and each later line describes
     * one DID.
     */
    private int fetchDidList(String url, String username, String password, String nonce) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, username, password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            params.add(new BasicNameValuePair("service_type", "2"));
            params.add(new BasicNameValuePair("request_type", "1"));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "DID List Request Url: " + url + "user=" + username + "&pass=***" + "&nonce=" + nonce + "&service_type=2&request_type=1");
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get DID List - " + e.getMessage());
            return -1;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
            return -1;
        }
        try {
            String response_text = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Jonas", "Response before parsing " + response_text.trim());
            String[] DIDs = response_text.trim().split("\n");
            // Every non-digit character is dropped before parsing, so a first line "code=106"
            // yields 106; a line with no digits leaves "" and parseInt throws, which ends in -1
            // from the catch.
            int respCode = Integer.parseInt(DIDs[0].replaceAll("\\D", ""));
            // Any non-zero status fails, as does an empty second line; 106 is returned before the
            // toast, so only other failures show it.
            if (respCode != 0 || DIDs.length > 1 && DIDs[1].length() <= 0) {
                if (respCode == 106) {
                    return 106;
                }
                Toast.makeText(this.context, "Error Occured!", Toast.LENGTH_LONG).show();
                return -1;
            }
            // didList is cleared only after the status check passed; if a later row throws, the
            // list is left partly filled, but the -1 return keeps getDidList from copying it.
            this.didList.clear();
            for (int i = 1; i < DIDs.length; i++) {
                int count = 0;
                HashMap<String, String> map = new HashMap();
                // Fields are taken by position, not by their names: 0 did, 1 did_id, 2 did_owner,
                // 3 forwarded number, 4 expiry, each value being the piece after the first '='. A
                // field without '=' throws and ends the parse with -1, and fields past the fifth
                // are ignored.
                for (String field : DIDs[i].split(";")) {
                    String[] kv;
                    switch (count) {
                        case 0:
                            map.put("did", field.split("=")[1]);
                            break;
                        case 1:
                            map.put("did_id", field.split("=")[1]);
                            break;
                        case 2:
                            map.put("did_owner", field.split("=")[1]);
                            break;
                        case 3:
                            // A value-less field such as "fwd=" marks the DID as not forwarded.
                            // Otherwise the number is stored and, when it is non-empty, its active
                            // state is fetched, which needs the did_id put by case 1.
                            if (!field.endsWith("=")) {
                                kv = field.split("=");
                                map.put("forwarded_number", kv[1]);
                                if (kv[1].length() > 0) {
                                    // Runs one or two extra requests for each forwarded row while
                                    // the list is still being parsed.
                                    map.put("accept_call_status", String.valueOf(isDidActive(url, map.get("did_id"))));
                                }
                            } else {
                                map.put("forwarded_number", "");
                                map.put("accept_call_status", "false");
                            }
                            break;
                        case 4:
                            kv = field.split("=");
                            // Strips the "<br/>" marker that the last field may carry, so
                            // "exp=X<br/>" gives "X".
                            if (!kv[1].endsWith("<br/>")) {
                                map.put("exp_date", kv[1]);
                                break;
                            }
                            map.put("exp_date", kv[1].replace("<br/>", ""));
                            break;
                    }
                    count++;
                }
                this.didList.add(map);
            }
            return 0;
        } catch (Exception e2) {
            Log.v("Jonas", "Country list Response parsing Error: " + e2.getMessage());
            return -1;
        }
    }

    /**
     * Sends request_type 4 with the chosen DID's owner, id and number and returns 0, 106 or -1; it
     * does not renew the nonce on 106, leaving that to the caller.
     */
    public int assignDid(String url, String did_owner, String did_id, String did) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", this.username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, this.username, this.password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            params.add(new BasicNameValuePair("service_type", "2"));
            params.add(new BasicNameValuePair("request_type", "4"));
            params.add(new BasicNameValuePair("did_owner", did_owner));
            params.add(new BasicNameValuePair("did_id", did_id));
            params.add(new BasicNameValuePair("did", did));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "DID List Request Url: " + url + "user=" + this.username + "&pass=***" + "&nonce=" + nonce + "&service_type=2&request_type=3&did_owner=" + did_owner + "&did_id=" + did_id + "&did=" + did);
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get DID List - " + e.getMessage());
            return -1;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
            return -1;
        }
        try {
            String response_text = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Jonas", "Response before parsing " + response_text.trim());
            // The whole trimmed body is read as one status after dropping non-digits, so a body
            // "status=0" gives 0.
            int respCode = Integer.parseInt(response_text.trim().replaceAll("\\D", ""));
            if (respCode == 0) {
                return 0;
            }
            if (respCode == 106) {
                return 106;
            }
            return -1;
        } catch (Exception e2) {
            Log.v("Jonas", "Country list Response parsing Error: " + e2.getMessage());
            return -1;
        }
    }

    /**
     * Returns the MD5 of nonce + username + password in UTF-8 as 32 lowercase hex digits; with the
     * initial empty nonce the hash covers just the username and password.
     */
    private String computePassHash(String nonce, String username, String password) {
        String toBeMD5 = nonce + username + password;
        Log.d("Jonas", "Computing md5 of request credentials");
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(toBeMD5.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] digestBytes = digest.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte b : digestBytes) {
            // Adding 256 forces three hex digits, so substring(1) keeps a zero-padded two-digit
            // byte: 0x0a becomes 266, then "10a", then "0a".
            hexString.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Maps queryDidActive's 10 to true; 106 renews the nonce and retries once, and every other
     * code, including 11 and -1, gives false.
     */
    public boolean isDidActive(String url, String did_id) {
        int respCode = queryDidActive(url, this.username, this.password, nonce, did_id);
        if (respCode == 10) {
            return true;
        }
        if (respCode == 106) {
            refreshNonce(url);
            if (queryDidActive(url, this.username, this.password, nonce, did_id) == 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends request_type 6 for one did_id, with no service_type field, and splits the body on
     * "<br/>": the first part's digits are the status, the second part's digits the state. Returns
     * 10 when the status is 0 and the state is 1, 11 for any other state, 106 as is, and -1
     * otherwise.
     */
    private int queryDidActive(String url, String username, String password, String nonce, String did_id) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, username, password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            params.add(new BasicNameValuePair("request_type", "6"));
            params.add(new BasicNameValuePair("did_id", did_id));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "DID List Request Url: " + url + "user=" + username + "&pass=***" + "&nonce=" + nonce + "&request_type=6&did_id=" + did_id);
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get DID List - " + e.getMessage());
            return -1;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
            return -1;
        }
        try {
            String response_text = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Jonas", "Response before parsing " + response_text.trim());
            String[] response_fields = response_text.trim().split("<br/>");
            int respCode = Integer.parseInt(response_fields[0].replaceAll("\\D", ""));
            // A reply with no "<br/>" has no second part, so indexing it throws and the catch
            // returns -1.
            if (respCode == 0 && response_fields[1].length() > 0) {
                if (Integer.parseInt(response_fields[1].replaceAll("\\D", "")) == 1) {
                    return 10;
                }
                return 11;
            } else if (respCode == 106) {
                return 106;
            } else {
                Toast.makeText(this.context, "Error Occured!", Toast.LENGTH_LONG).show();
                return -1;
            }
        } catch (Exception e2) {
            Log.v("Jonas", "Country list Response parsing Error: " + e2.getMessage());
            return -1;
        }
    }

    /**
     * Sends request_type 3 to point a DID at forwardedNumber; returns 0, 106 or -1 like assignDid
     * and leaves nonce renewal to the caller.
     */
    public int setForwarding(String url, String forwardedNumber, String did_id) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", this.username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, this.username, this.password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            params.add(new BasicNameValuePair("service_type", "2"));
            params.add(new BasicNameValuePair("request_type", "3"));
            params.add(new BasicNameValuePair("forwarded_number", forwardedNumber));
            params.add(new BasicNameValuePair("did_id", did_id));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "DID List Request Url: " + url + "user=" + this.username + "&pass=***" + "&nonce=" + nonce + "&service_type=2&request_type=3&forwarded_number=" + forwardedNumber + "&did_id=" + did_id);
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get DID List - " + e.getMessage());
            return -1;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
            return -1;
        }
        try {
            String response_text = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Jonas", "Response before parsing " + response_text.trim());
            int respCode = Integer.parseInt(response_text.trim().replaceAll("\\D", ""));
            if (respCode == 0) {
                return 0;
            }
            if (respCode == 106) {
                return 106;
            }
            return -1;
        } catch (Exception e2) {
            Log.v("Jonas", "Country list Response parsing Error: " + e2.getMessage());
            return -1;
        }
    }

    /**
     * Sends the status with the current nonce, renewing it and retrying once on 106. A failed
     * retry returns -1 without the toast below; only a first-try code other than 0 and 106 reaches
     * it.
     */
    public int setDidStatus(String url, String did_id, String status) {
        int respCode = sendDidStatus(url, this.username, this.password, nonce, did_id, status);
        if (respCode == 0) {
            return respCode;
        }
        if (respCode == 106) {
            refreshNonce(url);
            respCode = sendDidStatus(url, this.username, this.password, nonce, did_id, status);
            if (respCode == 0) {
                return respCode;
            }
            return -1;
        }
        // Called on a worker thread (a network call), so the toast goes through the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this.context, "Error Occured!", Toast.LENGTH_LONG).show());
        return -1;
    }

    /**
     * Sends request_type 7 with the status text passed through unchanged and returns 0, 106 or -1,
     * showing a toast for any other status.
     */
    private int sendDidStatus(String url, String username, String password, String nonce, String did_id, String status) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, username, password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            params.add(new BasicNameValuePair("request_type", "7"));
            params.add(new BasicNameValuePair("status", status));
            params.add(new BasicNameValuePair("did_id", did_id));
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            Log.v("Jonas", "DID List Request Url: " + url + "user=" + username + "&pass=***" + "&nonce=" + nonce + "&request_type=7&status=" + status + "&did_id=" + did_id);
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of get DID List - " + e.getMessage());
            return -1;
        }
        if (httpResponse.getEntity() == null) {
            Log.d("Jonas", "responseEntity is null");
            return -1;
        }
        try {
            String response_text = EntityUtils.toString(httpResponse.getEntity());
            Log.d("Jonas", "Response before parsing " + response_text.trim());
            int respCode = Integer.parseInt(response_text.trim().replaceAll("\\D", ""));
            if (respCode == 0) {
                return 0;
            }
            if (respCode == 106) {
                return 106;
            }
            Toast.makeText(this.context, "Error Occured!", Toast.LENGTH_LONG).show();
            return -1;
        } catch (Exception e2) {
            Log.v("Jonas", "Country list Response parsing Error: " + e2.getMessage());
            return -1;
        }
    }

    /**
     * Sends one request with the user's credentials (user, pass = hash, nonce) and the given
     * name/value fields, as BuyVirtualNumbersActivity sends its requests; returns the reply's body,
     * or null when nothing came back. The caller reads the status and, on 106, calls refreshNonce.
     */
    public String post(String url, String... fields) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList(1);
            params.add(new BasicNameValuePair("user", this.username));
            params.add(new BasicNameValuePair("pass", computePassHash(nonce, this.username, this.password)));
            params.add(new BasicNameValuePair("nonce", nonce));
            // Fields are read as name, value pairs; a trailing name without a value is dropped, so
            // post(url, "a", "1", "b") sends only a=1 besides the credentials.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            // Encodes the form as UTF-8 explicitly, unlike the other requests here.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            return httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity());
        } catch (Exception e) {
            Log.e("Jonas", "Exeption while http execute of DID request - " + e.getMessage());
            return null;
        }
    }
}
