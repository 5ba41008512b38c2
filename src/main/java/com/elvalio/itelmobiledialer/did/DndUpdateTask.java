/*
 * Reads or writes one DID's status off the main thread and reports the outcome to a
 * DndStateListener on the main thread. Every request type other than 6 is a write.
 * doInBackground's code is 0 on success, the server's code on a refused write, and -1 when
 * DidApiClient throws.
 */
package com.elvalio.itelmobiledialer.did;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AccountCredentials;
import com.elvalio.itelmobiledialer.virtualnumber.DidApiClient;

/**
 * A DID's accept-calls status through DidApiClient: request type 6 reads it (status "1" accepts
 * calls, "0" is do-not-disturb), 7 writes {@code status}. The boolean is handed to the callbacks.
 */
public class DndUpdateTask extends AsyncTask<Void, Void, Integer> {
    private final int requestType;
    private final int status;
    private final Context context;
    /**
     * Called with no null check, so a listener must be given.
     */
    private final DndStateListener listener;
    private final String didId;
    private final boolean userAction;
    /**
     * Set only by a successful read and read only in onPostExecute.
     */
    private String loadedStatus;

    public DndUpdateTask(int requestType, int status, Context context, DndStateListener listener, String didId, boolean userAction) {
        this.requestType = requestType;
        this.status = status;
        this.context = context;
        this.listener = listener;
        this.didId = didId;
        this.userAction = userAction;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String url = SIPProvider.getInstance().billingUrl + "api/didApi.jsp?";
        DidApiClient client = new DidApiClient(context, AccountCredentials.getUsername(), AccountCredentials.getPassword());
        try {
            if (requestType == 6) {
                // The read gives a boolean; it is turned into "1" or "0" for onDndStatusLoaded.
                loadedStatus = client.isDidActive(url, didId) ? "1" : "0";
                return 0;
            }
            // The status is sent as its decimal string: 0 becomes "0".
            return client.setDidStatus(url, didId, String.valueOf(status));
        } catch (RuntimeException e) {
            // A failure inside DidApiClient counts as a failed request.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        // A failed read calls no callback at all.
        if (requestType == 6) {
            if (code == 0) {
                listener.onDndStatusLoaded(loadedStatus);
            }
        } else if (code != 0) {
            listener.onDndUpdateFailed(userAction);
        } else if (status == 0) {
            listener.onDoNotDisturbEnabled(userAction);
        } else {
            listener.onDoNotDisturbDisabled(userAction);
        }
    }
}
