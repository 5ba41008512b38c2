/*
 * Base for request callbacks: subclasses must handle replies and errors, while the status and
 * nonce-expired hooks only log unless they are overridden.
 */
package com.elvalio.api.fileApi;

import android.util.Log;

abstract class ResponseHandler {
    private String tag = "FileApi";

    abstract void onResponse(String response);

    abstract void onError(Exception error);

    public void onStatus(int status) {
        Log.i(tag, "" + status);
    }

    public void onNonceExpired() {
        Log.i(tag, "Need nonce again");
    }
}
