/*
 * Gson-mapped record of one missed call whose JSON keys are bound to fields through
 * @SerializedName. Its values are set by deserialization and read through getters.
 */
package com.elvalio.itelmobiledialer.model;

import com.google.gson.annotations.SerializedName;

public class MissedCallCDR {

    @SerializedName("cdrID")
    private String cdrID;

    /**
     * The JSON key callerID fills number, which getNumber returns.
     */
    @SerializedName("callerID")
    private String number;

    @SerializedName("connectTimestamp")
    private long callTime;

    @SerializedName("duration")
    private long duration;

    @SerializedName("call_cost")
    private double callCost;

    public long getCallTime() {
        return callTime;
    }

    public String getCdrID() {
        return cdrID;
    }

    public long getDuration() {
        return duration;
    }

    public String getNumber() {
        return number;
    }
}
