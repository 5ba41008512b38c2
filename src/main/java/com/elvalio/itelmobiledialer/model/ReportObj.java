/*
 * Data holder for a report entry whose only logic turns time, read as epoch milliseconds, into a
 * yyyy-MM-dd date.
 */
package com.elvalio.itelmobiledialer.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportObj {
    private String gatewayType;
    private String amount;
    public long time;
    private String description;
    private String addedBy;

    public String getAmount() {
        return amount;
    }

    public String getFormattedDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(new Date(time));
        // A time of zero or less returns "Not found" rather than the already formatted date. For
        // example, 0 would otherwise show as 1970-01-01 in UTC.
        return time <= 0 ? "Not found" : dateString;
    }

    public String getGatewayType() {
        return gatewayType;
    }

    public String getDescription() {
        return description;
    }
}
