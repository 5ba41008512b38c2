/*
 * Reads the nonce from a JSON reply and passes it to the callback. Any parse failure falls back to
 * NonceFetcher.parseNonce, and a transport error yields null. Callbacks are not posted to the main
 * looper.
 */
package com.elvalio.api.fileApi;

import android.util.Log;

import org.json.JSONObject;

final class NonceResponseHandler extends ResponseHandler {
    final NonceFetcher.NonceCallback nonceCallback;
    NonceResponseHandler(NonceFetcher.NonceCallback callback) {
        this.nonceCallback = callback;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String nonce = json.getString("nonce");

            Log.i(NonceFetcher.logTag, "Nonce = " + nonce);
            nonceCallback.onNonce(nonce);
        } catch (Exception e) {
            NonceFetcher.parseNonce(response, nonceCallback);
        }
    }

    @Override
    public void onError(Exception error) {
        nonceCallback.onNonce(null);
    }
}
