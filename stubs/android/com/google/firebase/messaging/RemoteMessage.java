package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for Firebase's RemoteMessage (Firebase is not served here): a push as its sender and
 * its data map.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
