/*
 * Passes each push data map, unchanged, to every listener in a static HashSet, whose iteration
 * order is unspecified.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushMessageDispatcher {
    private static final Set<PushMessageListener> listeners = new HashSet<>();

    static void dispatch(Map<String, String> data){
        for (PushMessageListener listener : listeners) {
            listener.onPushData(data);
        }
    }
}
