/*
 * Callbacks of DndUpdateTask, run on the main thread. userAction is the flag the task was built
 * with.
 */
package com.elvalio.itelmobiledialer.did;

public interface DndStateListener {
    void onDoNotDisturbEnabled(boolean userAction);

    void onDoNotDisturbDisabled(boolean userAction);

    void onDndStatusLoaded(String dndStatus);

    void onDndUpdateFailed(boolean userAction);
}
