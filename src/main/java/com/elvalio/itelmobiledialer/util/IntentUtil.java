/*
 * Sends app-internal broadcasts through LocalBroadcastManager. The exit action carries an exit
 * request, and the dialer GUI action carries either an exit or a stop-SIP-provider request. Each
 * request is marked by an extra whose key names it and whose value is an empty string. The class
 * also maps IntentType values to lowercase string names in a static table.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class IntentUtil {

    public enum IntentType {
        LEAVE_GROUP,
        ADD_MEMBER_TO_GROUP,
        REMOVE_MEMBER_FROM_GROUP,
        OUTGOING_MESSAGE,
        OUTGOING_FILE,
        CHANGE_GROUP_NAME,
        OUTGOING_GROUP_MESSAGE,
        OUTGOING_SMS_MESSAGE,
        UPDATE_BALANCE
    }

    /**
     * The static block fills this once, giving each of the nine enum values exactly one entry. A
     * new IntentType constant needs its own put line to have a name.
     */
    private static HashMap<IntentType, String> typeNames = new HashMap<IntentType, String>();
    static {
        typeNames.put(IntentType.LEAVE_GROUP, "leavegroup");
        typeNames.put(IntentType.ADD_MEMBER_TO_GROUP, "addgroupmember");
        typeNames.put(IntentType.OUTGOING_MESSAGE, "outgoingmessage");
        typeNames.put(IntentType.OUTGOING_FILE, "outgoingfile");
        typeNames.put(IntentType.CHANGE_GROUP_NAME, "changegroupname");
        typeNames.put(IntentType.OUTGOING_GROUP_MESSAGE, "outgoinggroupmessage");
        typeNames.put(IntentType.REMOVE_MEMBER_FROM_GROUP, "removegroupmember");
        typeNames.put(IntentType.OUTGOING_SMS_MESSAGE, "sendsms");
        typeNames.put(IntentType.UPDATE_BALANCE, "updatebalance");
    }



    public static void sendExitIntent(Context context) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.exitintent");
        // Only the extra's key carries the request; its value is empty.
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendExitDialerIntent(Context context) {
        // ForegroundDetector's pause broadcast uses this same action, so only the extra key tells
        // the requests apart.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendStopSipProviderIntent(Context context) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("stop_sipprovider", "");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
