package app.database;

/**
 * One entry of the top-up log.
 */
public class TopupLogEntry {

    /**
     * Plain fields with no checks; any of them may be null or zero until set.
     */
    public int topupId;
    public String number;
    public String amount;
    public int status;
    public long date;
}
