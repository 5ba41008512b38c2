package com.elvalio.itelmobiledialer.did;

/**
 * Callbacks for DND results and their failure.
 */
public interface ForwardingStateListener {
    void onDoNotDisturbEnabled(boolean success);

    void onDoNotDisturbDisabled(boolean success);

    void onDndStatusLoaded(String dndStatus);

    void onDndUpdateFailed(boolean success);
}
