package com.elvalio.api.fileApi.callback;

/**
 * callback with a success and a failure path, both carrying a string
 */
public interface StringCallback {

    /**
     * Called with the response text when the operation succeeds.
     */
    void onSuccess(String response);

    /**
     * Called with an error description when the operation fails.
     */
    void onFailure(String error);
}
