/*
 * Callback that receives the list of call history entries once they are loaded.
 */
package com.elvalio.itelmobiledialer.did;

import java.util.ArrayList;

public interface CallHistoryConsumer {

    void onCallHistoryLoaded(ArrayList<CallHistoryEntry> didCallList);
}
