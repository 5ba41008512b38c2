package com.elvalio.itelmobiledialer.did;

/**
 * One call of the call-history reply: its connect time ("yyyy-MM-dd HH:mm:ss"), cost, duration in
 * seconds and the two parties' numbers.
 */
public class CallHistoryEntry {
    /**
     * Gson fills these by field name from each "calls" object; a missing key leaves the field
     * null.
     */
    private String connectTime;
    private String amount;
    private String duration;
    private String fromNumber;
    private String toNumber;

    /**
     * Only its first ten characters, the date, are compared with the to date.
     */
    public String getConnectTime() {
        return connectTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getDuration() {
        return duration;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }
}
