package com.elvalio.itelmobiledialer.did;

import java.util.ArrayList;

/**
 * Receives call history entries for a DID.
 */
public interface DidListConsumer {

    void onDialogListeners(ArrayList<CallHistoryEntry> didCallList);
}
