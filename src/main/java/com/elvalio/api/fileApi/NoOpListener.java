/*
 * Implements the empty ApiClient.ApiListener interface without adding any members.
 */
package com.elvalio.api.fileApi;

class NoOpListener implements ApiClient.ApiListener {}
