/*
 * Runnable posted to the main looper that hands a reply text to the owning ApiResponseHandler's
 * listener as a failure.
 */
package com.elvalio.api.fileApi;

class ErrorDelivery implements Runnable {
    final ApiResponseHandler owner;
    final String message;

    ErrorDelivery(ApiResponseHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.listener.onFailure(message);
    }
}
