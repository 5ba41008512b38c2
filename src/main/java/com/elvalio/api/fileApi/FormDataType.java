/*
 * NonceFetcher always asks for BODY_FORM_DATA, while ApiClient passes the caller's choice through
 * to IonFileTransfer.sendRequest.
 */
package com.elvalio.api.fileApi;

public enum FormDataType {
    URL_PARAM,
    BODY_FORM_DATA
}
