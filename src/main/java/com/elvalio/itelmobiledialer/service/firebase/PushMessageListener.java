/*
 * Callback that receives the key-value data map of an incoming push message.
 */
package com.elvalio.itelmobiledialer.service.firebase;

import java.util.Map;

public interface PushMessageListener {
    void onPushData(Map<String, String> data);
}
