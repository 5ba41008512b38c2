/*
 * Turns the raw reply of an ApiClient request into a callback on the main thread. The status is
 * read from the first of status, errorCode, statusCode or result that is present. 0 and 118 mean
 * success; 106, 108, 109 and 110 trigger a fresh nonce and a resend through ApiClient.execute with
 * the retry count raised by one; any other value goes to onFailure. The handler keeps every
 * argument of the original call so the resend can be rebuilt, and execute reports failure once the
 * count reaches 5.
 */
package com.elvalio.api.fileApi;

import android.os.Handler;
import android.os.Looper;

import com.elvalio.api.fileApi.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for API client requests with callback support and nonce retry mechanism.
 */
class ApiResponseHandler extends ResponseHandler {

    /**
     * These fields hold the original request arguments, so onNonceExpired can send the request
     * again with only the nonce changed.
     */
    final StringCallback listener;
    final ApiClient api;
    final String url;
    final HashMap params;
    final String body;
    final String path;
    final HashMap formFields;
    final FormDataType formDataType;
    final int retryCount;
    final boolean keyValueResponse;

    /**
     * Create a response handler with retry and nonce refresh support.
     */
    ApiResponseHandler(
            ApiClient api,
            StringCallback listener,
            boolean keyValueResponse,
            String url,
            HashMap formFields,
            String body,
            String path,
            HashMap params,
            FormDataType formDataType,
            int retryCount) {
        this.api = api;
        this.listener = listener;
        this.keyValueResponse = keyValueResponse;
        this.url = url;
        this.params = params;
        this.body = body;
        this.path = path;
        this.formFields = formFields;
        this.formDataType = formDataType;
        this.retryCount = retryCount;
    }

    /**
     * Parse response, extract status, and dispatch to main thread for success/failure.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int status;

            // Extract status from various possible fields
            if (json.has("status")) {
                // getInt throws JSONException when the field is not a number, which lands in the
                // catch below just as unparsable text does.
                status = json.getInt("status");
            } else if (json.has("errorCode")) {
                status = json.getInt("errorCode");
            } else if (json.has("statusCode")) {
                status = json.getInt("statusCode");
            } else if (json.has("result")) {
                status = json.getInt("result");
            } else {
                // A JSON reply with none of the four status fields is reported as a failure
                // carrying the whole reply text.
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(response));
                return;
            }

            // Success cases
            if (status == 118 || status == 0) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(response));
            }
            // Nonce expired cases
            else if (status == 106 || status == 108 || status == 109 || status == 110) {
                // Example: a reply of {"status":108} on the first send (retryCount 0) fetches a
                // nonce and resends with retryCount 1.
                onNonceExpired();
            }
            // Other errors
            else {
                ErrorDelivery errorDelivery = new ErrorDelivery(this, response);
                new Handler(Looper.getMainLooper()).post(errorDelivery);
            }
        } catch (JSONException e) {
            // A reply that is not JSON counts as success when no key-value reply was requested, so
            // plain text passes through; otherwise the parser's message is reported as a failure.
            if (!keyValueResponse) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(response));
            } else {
                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(e.getMessage()));
            }
        }
    }

    @Override
    public void onError(Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error.getMessage()));
    }

    /**
     * Fetch fresh nonce and retry the original request.
     */
    @Override
    public void onNonceExpired() {
        // The nonce request reuses the original URL, form fields and body. The new nonce is stored
        // in the shared static ApiClient.nonce, so later requests use it as well.
        NonceFetcher.fetchNonce(url, formFields, body, new NonceFetcher.NonceCallback() {
            @Override
            public void onNonce(String nonce) {
                if (nonce == null) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            listener.onFailure("Nonce cannot be fetched. Nonce is null"));
                } else {
                    ApiClient.nonce = nonce;
                    // params still hold the earlier credentials, and execute overwrites them with
                    // values built from the new nonce. The JSON body is passed as null on this
                    // resend.
                    api.execute(path, params, formDataType, formFields, null, listener, retryCount + 1, keyValueResponse);
                }
            }
        });
    }
}
