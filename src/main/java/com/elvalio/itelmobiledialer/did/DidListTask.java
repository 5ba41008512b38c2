/*
 * Runs one DID request off the main thread and reports to the listener on it. doInBackground
 * builds the billing URL, makes a DidApiClient from the stored credentials and returns a code: 0
 * for success, -1 for an unsupported service or type, or the server's code. dids is filled there
 * and read in onPostExecute, which picks the callback by request type.
 */
package com.elvalio.itelmobiledialer.did;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.didNew.DID;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AccountCredentials;
import com.elvalio.itelmobiledialer.virtualnumber.DidApiClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One DID request through DidApiClient, by service and request type: (2,1) reads the user's
 * numbers, (2,3) sets the DID's forwarded number, (2,4) releases the DID. A 106 reply (stale
 * nonce) fetches a new nonce and sends the request once more.
 */
public class DidListTask extends AsyncTask<Void, Void, Integer> {
    private final int serviceType;
    private final int requestType;
    private final DID did;
    private final Context context;
    private final DidEventListener listener;
    /**
     * Stays empty unless a list read succeeds. AsyncTask makes the background write visible in
     * onPostExecute.
     */
    private ArrayList<DID> dids = new ArrayList<>();

    public DidListTask(int serviceType, int requestType, DID did, Context context, DidEventListener listener) {
        this.serviceType = serviceType;
        this.requestType = requestType;
        this.did = did;
        this.context = context;
        this.listener = listener;
    }

    /** The String form names no DID; it serves the list request. */
    public DidListTask(int serviceType, int requestType, String didNumber, Context context, DidEventListener listener) {
        this(serviceType, requestType, (DID) null, context, listener);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String url = SIPProvider.getInstance().billingUrl + "api/didApi.jsp?";
        DidApiClient client = new DidApiClient(context, AccountCredentials.getUsername(), AccountCredentials.getPassword());
        // With any other service, the code is -1. A type-1 task still reports its empty list in
        // onPostExecute: service 3, type 1 gives onDidListLoaded with no numbers.
        if (serviceType != 2) {
            return -1;
        }
        switch (requestType) {
            case 1:
                dids = readDids(client, url);
                // A list read always reports 0, even when the server list could not be read.
                return 0;
            // Types 3 and 4 read did, so they need the DID constructor.
            case 3: {
                int code = client.setForwarding(url, did.getForwardedNumber(), did.getDidID());
                // Only one retry: a second 106 is returned as-is, and onPostExecute then reports
                // nothing.
                if (code == 106) {
                    client.refreshNonce(url);
                    code = client.setForwarding(url, did.getForwardedNumber(), did.getDidID());
                }
                return code;
            }
            case 4: {
                int code = client.assignDid(url, did.getDidOwner(), did.getDidID(), did.getDidNumber());
                if (code == 106) {
                    client.refreshNonce(url);
                    code = client.assignDid(url, did.getDidOwner(), did.getDidID(), did.getDidNumber());
                }
                // After a successful release the list is read again, so onDidsUpdated gets the
                // numbers still held. On failure dids stays empty and no callback runs.
                if (code == 0) {
                    dids = readDids(client, url);
                }
                return code;
            }
            default:
                return -1;
        }
    }

    /**
     * Each server map becomes a DID by key. A missing key gives a null field; expiry seconds and
     * rate stay 0 and null.
     */
    private static ArrayList<DID> readDids(DidApiClient client, String url) {
        ArrayList<DID> result = new ArrayList<>();
        ArrayList<HashMap<String, String>> numbers = client.getDidList(url);
        if (numbers == null) {
            // the list could not be read: no numbers
            return result;
        }
        for (HashMap<String, String> map : numbers) {
            result.add(new DID(map.get("did_id"), map.get("did_owner"), map.get("did"),
                    map.get("forwarded_number"), map.get("exp_date")));
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer code) {
        // Without a listener the task runs only for its server effect.
        if (listener == null) {
            return;
        }
        if (requestType == 1) {
            listener.onDidListLoaded(dids);
        } else if (requestType == 3 && code == 0) {
            // Reports the forwarded number held in did, which is the one just sent.
            listener.onForwardingNumberChanged(did.getForwardedNumber());
        } else if (requestType == 4 && code == 0) {
            listener.onDidsUpdated(dids);
        }
    }
}
