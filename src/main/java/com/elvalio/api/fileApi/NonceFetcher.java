/*
 * Requests a fresh nonce from the same URL as the pending call and reports it through
 * NonceCallback, or reports null on failure. fetchNonce sends body form data and hands the reply
 * to NonceResponseHandler. parseNonce is the fallback used when that reply is not plain JSON with
 * a nonce field; it passes the reply through IonFileTransfer.parseResponse before reading JSON
 * again.
 */
package com.elvalio.api.fileApi;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NonceFetcher {

    interface NonceCallback {
        void onNonce(String nonce);
    }

    static String logTag = "NONCE";

    /**
     * Parse nonce from response
     *
     * @param response      fetch nonce response
     * @param nonceCallback receives the nonce, or null if parsing failed
     */
    static void parseNonce(String response, final NonceCallback nonceCallback) {
        // A reply that does not contain the text "nonce" anywhere is rejected without parsing.
        if (response.contains("nonce")) {
            try {
                String responseStr = IonFileTransfer.parseResponse(response);
                JSONObject json = new JSONObject(responseStr);
                String nonce = json.getString("nonce");

                Log.i(logTag, "Nonce = " + nonce);
                nonceCallback.onNonce(nonce);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(logTag, "error : nonce parsing failed. No nonce tag on response");
                nonceCallback.onNonce(null);
            }

        } else {
            Log.i(logTag, "error : nonce parsing failed. No nonce tag on response");
            nonceCallback.onNonce(null);
        }
    }


    static void fetchNonce(final String url, final Map<String, String> formData, final String body, final NonceCallback nonceCallback) {
        // keyValueResponse is false for this request.
        IonFileTransfer.getInstance().
                sendRequest(url, formData, body, false, FormDataType.BODY_FORM_DATA, new NonceResponseHandler(nonceCallback));
    }
}
