/*
 * Mutable holder for an id, transaction id, number, status and time, with no behaviour.
 */
package app.database;

public class MobileMoneyEntry {

    public MobileMoneyEntry() {
    }

    public int id;
    public String transactionId;
    public String number;
    public int status;
    public long time;
}
