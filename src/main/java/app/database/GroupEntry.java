/*
 * Mutable holder of a group's id, name, timestamp and member value, which defaults to 1.
 */
package app.database;

public class GroupEntry {


    public GroupEntry() {
    }


    public String groupId;
    public String groupName;
    public short member = 1;
    public long timestamp;

}
