/*
 * Wraps one local SQLite file, mobiledialer.db, behind a single shared instance that reads and
 * writes subscribers, one-to-one and group messages, groups, call logs, SMS logs, top-up logs,
 * mobile-money logs and DID rows. Many methods work through the readable or writable handles from
 * dbHelper, while many deletes and updates open their own connection to the same file by name and
 * close it before returning. After a write, the content URI for the table is passed to
 * notifyChange so that observers registered on it can reload. Most methods catch and print
 * exceptions, so a failed call gives a default such as null, 0, false or an empty result. Building
 * the instance refreshes each subscriber's contact data and then sets every presence state to the
 * same value.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.didNew.DID;
import com.elvalio.itelmobiledialer.util.ContactUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataHelper {
    /**
     * These URIs are used only as keys for ContentResolver.notifyChange, one per table. Message,
     * group-message and group-table writes share messagesUri, and most message writes also signal
     * subscriberUri.
     */
    public static final Uri didUri = Uri.parse("sqlite://dialer.example/did_table");
    public static final Uri logUri = Uri.parse("sqlite://dialer.example/log");
    public static final Uri smsLogUri = Uri.parse("sqlite://dialer.example/sms_log");
    public static final Uri subscriberUri = Uri.parse("sqlite://dialer.example/subscriber");
    public static final Uri messagesUri = Uri.parse("sqlite://dialer.example/messages");
    public static final Uri topupLogUri = Uri.parse("sqlite://dialer.example/topuplog");
    public static final Uri mobileMoneyLogUri = Uri.parse("sqlite://dialer.example/mobilemoneylog");
    /**
     * Opened with the file name mobiledialer.db and version 7. Every getReadableDatabase and
     * getWritableDatabase call in this class goes through it, apart from the separate connections
     * opened with openOrCreateDatabase.
     */
    DatabaseHelper dbHelper;
    /**
     * Holds the shared instance. getInstance fills it and closeDatabase clears it, so the next
     * getInstance after a close builds a fresh instance and runs resetPresence again.
     */
    private static DataHelper instance = null;
    /**
     * Stores the application context rather than the caller's context, so the long-lived singleton
     * does not keep an activity alive. It supplies the ContentResolver and the
     * openOrCreateDatabase calls.
     */
    private Context context;

    /**
     * Private so that getInstance is the only way to create an instance. The resetPresence call at
     * the end means each new instance first refreshes contact data for all subscribers and then
     * overwrites every presence state.
     */
    private DataHelper(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = new DatabaseHelper(context, "mobiledialer.db", 7);

        resetPresence();
    }

    /**
     * Copies the contact id, display name and lookup key that ContactUtil reports for number onto
     * every subscriber row with exactly that number. A null name is stored as an empty string.
     * Called once per row by updateSubscriberContacts.
     */
    private void updateSubscriberContact(String number) {
        try {
            ContentValues updateValues = new ContentValues();

            long contactId = ContactUtil.getContactId(context, number);
            updateValues.put("_id", contactId);
            String subscriberName = ContactUtil.getContactName(context, number);
            if (subscriberName == null) {
                subscriberName = "";
            }

            updateValues.put("name", subscriberName);
            String lookupKey = ContactUtil.getLookupKey(context, number);
            updateValues.put("lookup_key", lookupKey);
            // The update matches on the number column, but the values also rewrite _id, so the
            // row's id follows the contact id that ContactUtil returns at the time of the call.
            dbHelper.getWritableDatabase().update("subscriber", updateValues,
                    "number=?", new String[] {number});

            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the instance on the first call and returns the same one after that. The context is
     * read only on the first call or the first call after closeDatabase, and later calls ignore
     * it.
     */
    static public DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper(context);
        }
        return instance;
    }

    /**
     * Sets notification to 1 on every messages row for this number. After this,
     * getUnnotifiedCountForNumber returns 0 for the number, and getUnnotifiedCount drops its
     * one-to-one share for it.
     */
    public void markMessagesNotified(String number) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("notification", (short) 1);
            dbHelper.getWritableDatabase().update("messages", updateValues,
                    "number=?", new String[] {number});

            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes dbHelper and clears the shared instance. Holders of the old reference still point at
     * a closed helper, so callers should fetch a new instance through getInstance.
     */
    public void closeDatabase() {
        dbHelper.close();
        instance = null;
    }

    /**
     * Stores one one-to-one message unless messageExists already finds a row with the same
     * callerid, number and messagecontent. Subscriber fields are used as message fields:
     * name→number, timestamp→date, flags→notification, lookupKey→messagecontent,
     * status→messagetype, imageHash→callerid, priority→deliverystatus.
     */
    public void insertMessage(Subscriber subscriber) {
        if (messageExists(subscriber, "messages")) {
            return;
        }
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("number", subscriber.name);
            insertValues.put("date", subscriber.timestamp);
            insertValues.put("notification", subscriber.flags);
            insertValues.put("messagecontent", subscriber.lookupKey);
            insertValues.put("messagetype", subscriber.status);
            insertValues.put("callerid", subscriber.imageHash);
            insertValues.put("deliverystatus", subscriber.priority);
            // received is the local insert time, separate from the sender's date.
            // getRecentMessages orders its final result by received.
            insertValues.put("received", System.currentTimeMillis());

            // replace runs INSERT OR REPLACE, so a row that clashes with a unique key replaces the
            // stored row instead of failing. The returned row id is only logged.
            long inserted = dbHelper.getWritableDatabase().replace(
                    "messages", null, insertValues);
            Log.d("message inserted", inserted + "");

            context.getContentResolver().notifyChange(messagesUri, null);
            context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one subscriber row has exactly this number. The match is exact,
     * unlike the suffix match in isSubscriberMatch. Errors give false.
     */
    public boolean hasSubscriber(String number) {
        Cursor cursor = null;
        boolean hasSubscriber = false;
        try {
            cursor = dbHelper.getWritableDatabase().query(
                    "subscriber",
                    new String[] {
                        "_id"
                    },
                    "number =?", new String[] {number}, null,
                    null, null);

            if (cursor.getCount() > 0) {
                hasSubscriber = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasSubscriber;
    }

    /**
     * An empty number returns false at once. Otherwise a row matches when its lookup_key equals
     * the contact's lookup key and either number ends with the other. Example: stored "00441234"
     * and input "1234" match because "00441234" like "%1234". Stored "1234" and input "00441234"
     * match through the second test. A null lookup key goes through String.valueOf and is searched
     * as the text "null".
     */
    public boolean isSubscriberMatch(String number) {
        if (number.length() == 0) {
            return false;
        }
        Cursor cursor = null;
        boolean hasSubscriber = false;
        String lookupKey = ContactUtil.getLookupKey(context, number);
        try {
            cursor = dbHelper.getWritableDatabase().query(
                    "subscriber",
                    new String[] {
                        "_id"
                    },
                    "lookup_key =? and (number like ? OR ? like '%' || number)",
                    new String[] {
                            String.valueOf(lookupKey), "%" + number, number
                    },
                    null, null, null);

            if (cursor.getCount() > 0) {
                hasSubscriber = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasSubscriber;
    }

    /**
     * Reads creator from the first group_table row for groupId. No row gives 1, and 1 is also the
     * result when the count is 0. An exception gives the last value assigned, which is either 0 or
     * the row count.
     */
    public int getGroupCreator(String groupId) {
        Cursor cursor = null;
        int gCreator = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT creator FROM group_table where groupid = ?", new String[] {groupId});
            if (cursor != null) {
                gCreator = cursor.getCount();
            }
            cursor.moveToFirst();
            // Example: two rows with creator 0 and 5 in the first row give gCreator = 2 from the
            // count, and then cursor.getInt(0) = 0 replaces it.
            gCreator = gCreator == 0 ? 1 : cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gCreator;
    }

    /**
     * Returns the member column of the first group_table row for groupId, or 0 when there is no
     * row. This is the stored flag that addGroup sets to 1 and setGroupMember overwrites. The
     * method does not count rows.
     */
    public int getGroupMemberCount(String groupId) {
        Cursor cursor = null;
        int gMember = 0;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT member FROM group_table where groupid = ?", new String[] {groupId});
            if (cursor != null) {
                gMember = cursor.getCount();
            }
            cursor.moveToFirst();
            gMember = gMember == 0 ? 0 : cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gMember;
    }

    /**
     * Inserts a subscriber row only when none exists for this exact number and ContactUtil returns
     * a non-empty contact name. A number with no name is skipped, with no insert and no
     * notification.
     */
    public void addSubscriber(String number) {
        if (hasSubscriber(number)) {
            return;
        }
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("number", number);

            long contactId = ContactUtil.getContactId(context, number);
            // The contact id becomes the row's _id. deleteInvalidSubscribers later removes rows
            // whose _id is below '0'.
            insertValues.put("_id", contactId);

            String subscriberName = ContactUtil.getContactName(context, number);
            if (!TextUtils.isEmpty(subscriberName)) {
                if (subscriberName == null) {
                    subscriberName = "";
                }
                insertValues.put("name", subscriberName);
                // presencenote starts as a single space, not an empty string.
                insertValues.put("presencenote", " ");

                String lookupKey = ContactUtil.getLookupKey(context, number);
                insertValues.put("lookup_key", lookupKey);

                dbHelper.getWritableDatabase().insert("subscriber", null,
                        insertValues);
                context.getContentResolver().notifyChange(subscriberUri, null);

                Log.i("datahelper", "subsciber added " + number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ids is a comma list of log _id values. Each entry is trimmed and deleted on its own, so "4,
     * 7" removes ids "4" and "7". An empty string splits into one empty entry, which deletes
     * nothing unless a row has _id "".
     */
    public void deleteCallLogs(String ids) {
        List<String> idlist = Arrays.asList(ids.split(","));
        SQLiteDatabase db = null;
        try {
            // Opens a separate connection to the same file by name and closes it in finally, apart
            // from the dbHelper handle.
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            for (int i = 0; i < idlist.size(); i++) {
                db.delete("log", "_id = ?",
                        new String[] {idlist.get(i).trim()});
            }
            // One notification is sent after the loop, not one per deleted row.
            context.getContentResolver().notifyChange(logUri, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Removes received file messages whose delivery failed. These are rows whose content starts
     * with "[file]:", whose deliverystatus is 404 and whose messagetype is 1.
     * markFailedFilesUndelivered is what sets 404 on unfinished file rows, so running it first
     * widens what this method removes.
     */
    public void deleteFailedFiles() {
        try {
            dbHelper.getWritableDatabase().delete(
                    "messages",
                    "messagecontent like '[file]:%' and deliverystatus=404 and messagetype = 1", null);

            Log.d("DataHelper", "all failed files while receiving");
            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes subscriber rows whose _id compares below the text '0'. Observers are notified only
     * when at least one row was removed.
     */
    public void deleteInvalidSubscribers() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cs = getAllSubscribers();
            int gCount = cs.getCount();
            cs.close();
            int deleted = db.delete("subscriber", "_id < '0'", null);
            cs = getAllSubscribers();
            int nCount = cs.getCount();
            cs.close();

            if (deleted > 0)
                context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every sms_log row whose number equals the argument exactly, with no trimming or
     * suffix matching.
     */
    public void deleteSmsLogs(String number) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.delete("sms_log", "number = ?",
                    new String[] {number});
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Builds the conversation list in one query. It gives one row per number from messages with
     * groupid forced to null, and one row per groupid from group_messages. The union is sorted
     * newest first, so the two kinds are mixed by date. The caller owns the open cursor and must
     * close it. On an exception it gets null.
     */
    public Cursor getLatestConversations() {
        Cursor cs = null;
        try {

            // Each half keeps only the groups whose row date equals that group's max(date).
            // Max(_id) and Max(date) are returned under the names _id and date, which cursor
            // adapters rely on.
            cs = dbHelper.getReadableDatabase().rawQuery(
                "SELECT Max(_id) as _id, null as groupid, number, messagecontent, messagetype, deliverystatus,  Max(date) as date FROM messages GROUP BY number HAVING messages.date = max(messages.date) UNION SELECT Max(_id) as _id, groupid, number, messagecontent, messagetype, deliverystatus, Max(date) as date FROM group_messages GROUP BY groupid HAVING group_messages.date = max(group_messages.date) ORDER BY date DESC",
                null);

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Adds two counts. The first counts unread one-to-one messages with messagetype 1. The second
     * counts unread group messages of any messagetype other than 0, which includes system messages
     * of type 2. For example, 3 and 2 give 5. Errors give 0.
     */
    public int getUnnotifiedCount() {
        int nCount = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                        "select count(notification) as cnt from messages where messagetype =1 and notification =0 UNION ALL select count(notification) as cnt from group_messages where messagetype <>0 and notification =0",
                        null);

            // UNION ALL keeps both count rows even when the counts are equal, which plain UNION
            // would merge into one, so the second moveToNext always has a row to read.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    nCount = cursor.getInt(cursor.getColumnIndex("cnt"));
                    cursor.moveToNext();
                    nCount += cursor.getInt(cursor.getColumnIndex("cnt"));
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nCount;
    }

    /**
     * Same per-group newest-row query as the group half of getLatestConversations, without
     * deliverystatus. The caller must close the returned cursor. An exception gives null.
     */
    public Cursor getLatestGroupConversations() {
        Cursor cs = null;
        try {
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT Max(_id) as _id, groupid, number, messagecontent, messagetype, Max(date) as date "
                                    + "FROM group_messages GROUP BY groupid"
                                    + " HAVING group_messages.date = max(group_messages.date) ORDER BY date DESC",
                            null);

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Returns the number of the newest log row by date, or "" when the log is empty. This method
     * has no catch, so a database error reaches the caller, although the cursor is still closed.
     */
    public String getLastLogNumber() {
        String lastNumber = "";
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query("log",
                    new String[] {
                        "number"
                    }, null, null, null, null,
                    "date desc limit 1");
            if (cs != null && cs.getCount() > 0 && cs.moveToFirst()) {
                lastNumber = cs.getString(0);
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return lastNumber;
    }

    /**
     * Returns the groupname of the first group_table row for groupId, or null when there is none.
     */
    public String getGroupName(String groupId) {
        Cursor cursor = null;
        String gName = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT groupname FROM group_table where groupid = ?", new String[] {groupId});
            int gCount = 0;
            if (cursor != null) {
                gCount = cursor.getCount();
            }
            cursor.moveToFirst();
            if (gCount > 0) {
                gName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.moveToFirst();
            cursor.close();
        }
        return gName;
    }

    /**
     * The number column of a group holds the member numbers joined with ";". For example, "a;b;c"
     * becomes {"a","b","c"}. A missing group gives null, not an empty array.
     */
    public String[] getGroupMembers(String groupId) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT number FROM group_table where groupid = ?", new String[] {groupId});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String gMember = cursor.getString(0);
                return gMember.split(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts unread messages of type 1 for one number. These are the same rows that
     * getUnnotifiedCount counts for the one-to-one half, limited to this number.
     */
    public int getUnnotifiedCountForNumber(String number) {
        int nCount = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select count(notification) as cnt from messages where number=?"
                            + " and messagetype =1 and notification =0", new String[] {number});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                nCount = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nCount;
    }

    /**
     * Returns the stored presencestate for the number. When no row exists it returns 0, which
     * cannot be told apart from a stored 0. isPresenceKnown settles that case.
     */
    public int getPresenceState(String number) {
        int presenceState = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select presencestate from subscriber where number=?", new String[] {number});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                presenceState = cursor.getInt(cursor
                        .getColumnIndex("presencestate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return presenceState;
    }

    /**
     * Returns 1 when a subscriber row for this exact number exists, whatever its presencestate,
     * and 0 when there is none or on error.
     */
    public int isPresenceKnown(String number) {
        int isKnown = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select presencestate from subscriber where number=?", new String[] {number});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                isKnown = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isKnown;
    }

    /**
     * Returns all subscribers sorted by presencestate and then by name, without regard to case.
     * The caller closes the cursor. deleteSubscriber and deleteInvalidSubscribers also open and
     * close it to read counts.
     */
    public Cursor getAllSubscribers() {
        Cursor cs = null;
        try {

            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT _id,  number, name, lookup_key,  presencestate, presencenote, subscriberimagehash"
                                    + " from subscriber"
                                    + " ORDER BY presencestate ASC, name COLLATE NOCASE ASC", null);

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Gathers every subscriber number in storage order. Column 1 is number because _id is column
     * 0. An error part way through keeps the numbers read so far.
     */
    public ArrayList<String> getAllSubscriberNumbers() {
        ArrayList<String> sList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery(
                    "SELECT _id, number from subscriber",
                    null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    sList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sList;
    }

    /**
     * The text is wrapped as %text% and matched against both number and name. LIKE wildcards
     * inside text, such as "_", still act as wildcards. SQLite's LIKE ignores ASCII case. The
     * caller closes the cursor.
     */
    public Cursor searchSubscribers(String text) {
        Cursor cs = null;
        try {
            String pattern = "%" + text + "%";
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT _id,  number, name, lookup_key,  presencestate, presencenote, subscriberimagehash"
                                    + " from subscriber"
                                    + " where number like ?"
                                    + " or name like ?"
                                    + " ORDER BY presencestate ASC, name COLLATE NOCASE ASC",
                            new String[] {
                                    pattern, pattern
                            });

            if (cs != null) {
                int count = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Uses the same lookup-key-and-suffix match as isSubscriberMatch but returns the stored number
     * of the first match. For example, input "1234" with stored "00441234" returns "00441234".
     * When nothing matches, or the query fails, the input is returned unchanged.
     */
    public String findSubscriberNumber(String subscriberNumber) {
        String lookupKey = ContactUtil.getLookupKey(context, subscriberNumber);
        String foundNumber = null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().query(
                    "subscriber",
                    new String[] {
                            "_id", "number"
                    },
                    "lookup_key =? and (number like ? OR ? like '%' || number)",
                    new String[] {
                            String.valueOf(lookupKey), "%" + subscriberNumber, subscriberNumber
                    },
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                foundNumber = cursor.getString(cursor.getColumnIndex("number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return foundNumber != null ? foundNumber : subscriberNumber;
    }

    /**
     * Returns the stored image hash for an exact number match, or null when there is no row or the
     * column is null.
     */
    public String getSubscriberImageHash(String sNumber) {
        String imageHash = null;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(
                    "subscriber", new String[] {
                        "subscriberimagehash"
                    },
                    "number=?", new String[] {sNumber}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                imageHash = cursor.getString(cursor
                        .getColumnIndex("subscriberimagehash"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageHash;
    }

    /**
     * Runs updateSubscriberContacts first, so every row's _id, name and lookup_key are refreshed
     * before presencestate is set to 4 on every row. The "1=1" clause makes the update cover all
     * rows. getSubscribersByNumbers gives its placeholder rows the same value.
     */
    public void resetPresence() {
        Log.i("database", "hello there");
        try {
            updateSubscriberContacts();
            ContentValues updateValues = new ContentValues();
            updateValues.put("presencestate", 4);
            int i = dbHelper.getWritableDatabase().update("subscriber",
                    updateValues, "1=1", null);
            Log.i("database", "hello there" + i);
            context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of markMessagesNotified. It marks every group_messages row of groupId,
     * including system messages, so getGroupUnnotifiedCount drops to 0 for that group.
     */
    public void markGroupMessagesNotified(String groupId) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("notification", (short) 1);
            dbHelper.getWritableDatabase().update("group_messages",
                    updateValues,
                    "groupid=?", new String[] {groupId});
            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups sms_log by number and sorts by date descending, returning at most limit rows and so
     * at most limit numbers. The limit is passed as text, so 10 becomes "10". The separate
     * connection is closed in finally before the cursor is returned.
     */
    public Cursor getRecentSmsLogs(int limit) {
        SQLiteDatabase db = null;
        Cursor cs = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            cs = db.query("sms_log", new String[] {"_id",
                    "number", "date", "type", "content" },
                    null, null, "number", null, "date desc",
                    limit + "");
            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cs;
    }

    /**
     * Writes one log row from the session: host→number, flags→type, timestamp→date,
     * lastUsed→duration. No duplicate check is made here. callLogExists is the separate test for
     * that.
     */
    public void insertCallLog(SessionConfig session) {
        try {
            ContentValues insertValues = new ContentValues();

            insertValues.put("number", session.host);
            insertValues.put("type", session.flags);
            insertValues.put("date", session.timestamp);
            insertValues.put("duration", session.lastUsed);

            dbHelper.getWritableDatabase().insert("log", null,
                    insertValues);
            context.getContentResolver().notifyChange(logUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSmsLogEntries(String numbers) {
        // Each entry is matched against number. Entries are not trimmed, so "a, b" looks for " b".
        List<String> numberList = Arrays.asList(numbers.split(","));
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            for (int i = 0; i < numberList.size(); i++) {
                db.delete("sms_log",
                        "number = ?", new String[] {numberList.get(i)});
            }
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Trims each comma-separated id before deleting, like deleteCallLogs, so "3, 9" removes ids
     * "3" and "9". This differs from deleteSmsLogEntries, which does not trim.
     */
    public void deleteSmsLogsById(String ids) {
        List<String> idlist = Arrays.asList(ids.split(","));
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            for (int i = 0; i < idlist.size(); i++) {
                db.delete("sms_log", "_id = ?",
                        new String[] {idlist.get(i).trim()});
            }
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes the subscriber row with this exact number and always notifies, even when nothing
     * matched. The getAllSubscribers cursors around the delete are opened only to read counts and
     * are closed at once.
     */
    public void deleteSubscriber(String number) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cs = getAllSubscribers();
            int gCount = cs.getCount();
            cs.close();
            db.delete("subscriber", "number = ?",
                    new String[] {number});
            cs = getAllSubscribers();
            int nCount = cs.getCount();
            cs.close();
            context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts unread group messages of any messagetype other than 0 for one group. These are the
     * same rows as the group half of getUnnotifiedCount.
     */
    public int getGroupUnnotifiedCount(String groupId) {
        int nCount = 0;
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(
                    "select count(notification) as cnt from group_messages where groupid=?"
                            + " and messagetype <>0 and notification =0", new String[] {groupId});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                nCount = cursor.getInt(cursor.getColumnIndex("cnt"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nCount;
    }

    /**
     * Returns the full SMS history for one number, oldest first. The separate connection is closed
     * in finally before the cursor is handed back.
     */
    public Cursor getSmsLogForNumber(String number) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            cursor = db.query("sms_log", new String[] {"_id",
                    "number", "date", "type", "content" },
                    "number=?",
                    new String[] {
                            number
                    }, null, null,
                    "date asc");

            if (cursor != null) {
                int nCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cursor;
    }

    /**
     * Clears the whole group_messages table with a raw statement. clearGroupMessages runs the same
     * statement.
     */
    public void deleteAllGroupMessages() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.execSQL("delete from group_messages");
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Keeps only the missed calls, which are type 3 as getMissedCallLogs reads them, and deletes
     * every other log row. deleteMissedCallLogs does the opposite.
     */
    public void deleteNonMissedCallLogs() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.delete("log",
                    "type != '3'", null);
            context.getContentResolver().notifyChange(logUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Each comma-separated entry is a groupid whose messages are all removed. Entries are not
     * trimmed, so "g1, g2" looks for " g2".
     */
    public void deleteGroupMessages(String cids) {
        List<String> cidlist = Arrays.asList(cids.split(","));
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            for (int i = 0; i < cidlist.size(); i++) {
                db.delete("group_messages",
                        "groupid = ?", new String[] {cidlist.get(i)});
            }
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Each comma-separated entry is a number whose one-to-one messages are all removed. Entries
     * are not trimmed, as in deleteGroupMessages.
     */
    public void deleteMessages(String cids) {
        List<String> cidlist = Arrays.asList(cids.split(","));
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);

            for (int i = 0; i < cidlist.size(); i++) {
                db.delete("messages",
                        "number = ?", new String[] {cidlist.get(i)});
            }
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Clears the whole sms_log table and then sends one notification.
     */
    public void deleteAllSmsLogs() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.execSQL("delete from sms_log");
            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Passes a readable handle to dbHelper.upgradeTables. Errors are printed, not thrown.
     */
    public void upgradeTables() {
        try {
            dbHelper.upgradeTables(dbHelper.getReadableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inner query takes the newest limit rows for the number by date, and the outer query
     * sorts those rows by received ascending. With limit 20 and 50 stored rows, the 20 latest by
     * date come back in local arrival order. limit is put straight into the SQL text.
     */
    public Cursor getRecentMessages(String number, int limit) {
        Cursor cs = null;
        try {
            String sqlQuery = "select * from (select * from messages where number=?"
                    + " order by date desc limit " + limit
                    + ") as t order by received asc";
            cs = dbHelper.getReadableDatabase().rawQuery(
                    sqlQuery, new String[] {number});

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Walks every subscriber row and calls updateSubscriberContact for its number, so each row is
     * refreshed once. That can mean one update and two notifications per subscriber. It has no
     * catch of its own, so resetPresence's catch covers it when called from there.
     */
    public void updateSubscriberContacts()
    {
        Cursor cursor = getAllSubscribers();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String number = cursor.getString(cursor
                        .getColumnIndex("number"));
                String storedName = cursor.getString(cursor
                        .getColumnIndex("name"));

                String subscriberName = ContactUtil.getContactName(context, number);
                if (storedName != null) {
                    storedName.equalsIgnoreCase(subscriberName);
                }

                updateSubscriberContact(number);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns true when any subscriber row has this lookup_key. A null key is turned by
     * String.valueOf into the text "null".
     */
    public boolean hasLookupKey(String lookupKey) {
        Cursor cursor = null;
        boolean hasSubscriber = false;

        try {
            cursor = dbHelper.getWritableDatabase().query(
                    "subscriber",
                    new String[] {
                        "_id"
                    },
                    "lookup_key =?", new String[] {String.valueOf(lookupKey)}, null,
                    null, null);

            if (cursor.getCount() > 0) {
                hasSubscriber = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasSubscriber;
    }

    /**
     * groupName must be non-null, because its length is read before the try and a null throws to
     * the caller. An empty name is stored as "Group". The row is written with replace and member
     * 1. The _id parameter is not written.
     */
    public void addGroup(String _id, String groupId, String groupName,
            String number, int creator) {
        if (groupName.length() == 0) {
            groupName = "Group";
        }

        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("number", number);
            insertValues.put("groupid", groupId);
            insertValues.put("groupname", groupName);
            insertValues.put("creator", Integer.valueOf(creator));
            insertValues.put("member", 1);
            dbHelper.getWritableDatabase().replace("group_table", null,
                    insertValues);

            context.getContentResolver().notifyChange(messagesUri, null);

            Log.i("datahelper", "group added " + groupName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the contact id and lookup key from ContactUtil along with the image hash, for rows
     * matching the exact number. When no row exists, nothing is inserted and the logged
     * rows-affected count is 0.
     */
    public void updateSubscriberImage(String number, String imageHash) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("number", number);

            long contactId = ContactUtil.getContactId(context, number);
            values.put("_id", contactId);

            String lookupKey = ContactUtil.getLookupKey(context, number);
            values.put("lookup_key", lookupKey);

            values.put("subscriberimagehash", imageHash);

            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            int rowsAffectd = db.update("subscriber", values,
                    "number = ?", new String[] {number});

            context.getContentResolver().notifyChange(subscriberUri, null);

            Log.i("ImgTrace", "subsciber updated " + number + " rows affected " + rowsAffectd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Group version of getRecentMessages. It selects the newest limit rows of the group by date,
     * then returns them ordered by received ascending. The caller closes the cursor.
     */
    public Cursor getRecentGroupMessages(String groupId, int limit) {
        Cursor cs = null;
        try {
            String sqlQuery = "select * from (select * from group_messages"
                    + " where groupid=?"
                    + " order by date desc limit " + limit
                    + ") as t order by received asc";
            cs = dbHelper.getReadableDatabase().rawQuery(
                    sqlQuery, new String[] {groupId});
            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Sets status on the top-up row whose topupid equals id. The int is put straight into the
     * where clause, and topupid is rewritten with the same value.
     */
    public void updateTopupStatus(int id, int status) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("topupid", id);
            updateValues.put("status", status);
            dbHelper.getWritableDatabase().update("topuplog", updateValues,
                    "topupid=" + id, null);

            context.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites number, name, creator and member for every group_table row with groupId. As in
     * addGroup, an empty name becomes "Group" and a null name throws before the try. When no row
     * exists, nothing is inserted.
     */
    public void updateGroup(String _id, String groupId, String groupName,
            String number, int creator, int member) {
        if (groupName.length() == 0) {
            groupName = "Group";
        }

        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("number", number);
            updateValues.put("groupid", groupId);
            updateValues.put("groupname", groupName);
            updateValues.put("creator", Integer.valueOf(creator));
            updateValues.put("member", Integer.valueOf(member));
            dbHelper.getWritableDatabase().update("group_table", updateValues,
                    "groupid=?", new String[] {groupId});

            context.getContentResolver().notifyChange(messagesUri, null);
            Log.i("datahelper", "group added " + groupName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a group_table row with this groupid exists, and false on error.
     */
    public boolean hasGroup(String groupId) {
        Cursor cursor = null;
        boolean hasGroup = false;
        try {
            cursor = dbHelper.getWritableDatabase().query("group_table",
                    new String[] {"groupid"},
                    "groupid =?", new String[] {groupId}, null, null, null);

            if (cursor.getCount() > 0) {
                hasGroup = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasGroup;
    }

    /**
     * Sets deliverystatus on every one-to-one message with this callerid. This is the same key
     * that insertMessage stores from Subscriber.imageHash.
     */
    public void updateMessageDeliveryStatus(String callerId, short deliveryStatus) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("deliverystatus", deliveryStatus);
            dbHelper.getWritableDatabase().update("messages", updateValues,
                    "callerid=?", new String[] {callerId});
            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to limit log rows that are not type 3, newest first. This is the complement of
     * getMissedCallLogs. An exception gives null.
     */
    public Cursor getRecentCallLogs(int limit) {
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query("log",
                    new String[] {
                            "_id", "number",
                            "type", "date",
                            "duration"
                    }, "type != 3",
                    null, null, null, "date desc",
                    limit + "");
            if (cs != null) {
                int count = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * Deletes the message for this number whose date equals time exactly. time is put straight
     * into the SQL, while number is bound.
     */
    public void deleteMessage(String number, long time) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.delete("messages",
                    "number = ? and "
                            + "date =" + time, new String[] {number});
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * This builds a group message through the Subscriber fields. "system" becomes the sender
     * number, groupId becomes groupid, sysMessage becomes the content, the caller's number becomes
     * callerid, type 2 is the message type, and notification 1 means it is already notified.
     */
    public void insertSystemMessage(String number, String groupId, String sysMessage) {
        // The fields are set as insertGroupMessage reads them, so name, number, lookupKey and
        // imageHash become number, groupid, messagecontent and callerid. messageExists therefore
        // treats a repeated text from the same caller in the group as a duplicate.
        Subscriber message = new Subscriber();
        message.name = "system";
        message.number = groupId;
        message.status = 2;
        message.timestamp = System.currentTimeMillis();
        message.lookupKey = sysMessage;
        message.imageHash = number;
        message.flags = 1;
        insertGroupMessage(message);
    }

    /**
     * Builds one "?" per entry, so three numbers give "(?, ?, ?)", and binds the array as the
     * arguments. An empty array gives "()". The subscriberimagehash column is not selected, and
     * names are sorted with case taken into account, unlike getAllSubscribers.
     */
    public Cursor getSubscribersNotIn(String[] numbers) {
        Cursor cs = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (int i = 0; i < numbers.length; i++) {
                if (i == 0) {
                    builder.append("?");
                } else {
                    builder.append(", ").append("?");
                }
            }
            builder.append(")");
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT _id,  number, name, lookup_key,  presencestate, presencenote"
                                    + " from subscriber"
                                    + " WHERE number NOT IN "
                                    + builder.toString()
                                    + " ORDER BY presencestate ASC, name ASC",
                            numbers);

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Clears the whole log table, missed calls included.
     */
    public void deleteAllCallLogs() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.execSQL("delete from log");
            context.getContentResolver().notifyChange(logUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Sets the member flag for every group_table row with groupId. getGroupMemberCount reads this
     * value back.
     */
    public void setGroupMember(String groupId, int member) {
        SQLiteDatabase db = null;
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupid", groupId);
            updateValues.put("member", member);

            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.update("group_table", updateValues,
                    "groupid = ?", new String[] {groupId});

            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Mobile-money version of updateTopupStatus. The int id is put straight into the where clause,
     * and transactionid is rewritten with the same value.
     */
    public void updateMobileMoneyStatus(int id, int status) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("transactionid", id);
            updateValues.put("status", status);
            dbHelper.getWritableDatabase().update("mobilemoneylog",
                    updateValues,
                    "transactionid=" + id, null);
            context.getContentResolver().notifyChange(mobileMoneyLogUri, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of deleteMessage. date is put straight into the SQL, and the match on it is
     * exact.
     */
    public void deleteGroupMessage(String gid, long date) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.delete("group_messages",
                    "groupid = ? and "
                            + "date =" + date, new String[] {gid});
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces the ";"-joined member list that getGroupMembers splits. It returns the number of
     * rows changed, which is 0 when the group is missing or on error.
     */
    public int updateGroupNumber(String groupId, String cnumber) {
        int rowsAffectd = 0;
        SQLiteDatabase db = null;
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupid", groupId);
            updateValues.put("number", cnumber);

            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            rowsAffectd = db.update("group_table", updateValues,
                    "groupid = ?", new String[] {groupId});

            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return rowsAffectd;
    }

    /**
     * type 0 returns every log row. Any other value returns only rows whose type is 0. Example:
     * getCallLogs(1, 50) gives up to 50 rows of type 0, newest first. An exception gives null.
     */
    public Cursor getCallLogs(int type, int limit) {
        Cursor cs = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (type == 0)
                cs = db.query("log", 
                        new String[] {
                            "_id", "number",
                            "type", "date",
                            "duration"
                        }, "1=1",
                        null, null, null,
                        "date desc",
                        limit + "");
            else
                cs = db
                        .query("log", 
                                new String[] {
                                    "_id", "number",
                                    "type", "date",
                                    "duration"
                                }, 
                                "type=0",
                                null, null, null,
                                "date desc",
                                limit + "");

            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * Group version of updateMessageDeliveryStatus. It matches group_messages rows on callerid.
     */
    public void updateGroupMessageDeliveryStatus(String callerId, short deliveryStatus) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("deliverystatus", deliveryStatus);
            dbHelper.getWritableDatabase().update("group_messages",
                    updateValues,
                    "callerid=?", new String[] {callerId});
            context.getContentResolver().notifyChange(subscriberUri, null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a real row for each stored subscriber among numbers, followed by a placeholder row
     * for each number not stored. Example: for {"A","B"} with only "A" stored, the cursor holds
     * A's row and then a placeholder for "B". A number passed twice leaves one copy in nList after
     * one removal, so it also gets a placeholder.
     */
    public Cursor getSubscribersByNumbers(String[] numbers) {
        Cursor cs = null;
        try {
            ArrayList<String> nList = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            for (int i = 0; i < numbers.length; i++) {
                nList.add(numbers[i]);
                if (i == 0) {
                    builder.append("?");
                } else {
                    builder.append(", ").append("?");
                }
            }
            builder.append(")");
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT _id,  number, name, lookup_key,  presencestate, presencenote"
                                    + " from subscriber"
                                    + " WHERE number IN "
                                    + builder.toString()
                                    + " ORDER BY presencestate ASC, name ASC",
                            numbers);
            // The placeholder cursor has a leading s_id column that the query result lacks, so
            // column positions differ between the two parts of the merge. Callers should look
            // columns up by name.
            MatrixCursor placeholders = new MatrixCursor(new String[] {"s_id", "_id", "number", "name",
                    "lookup_key", "presencestate", "presencenote" });

            if (cs != null) {
                if (cs.moveToFirst()) {
                    do {
                        String cNumber = cs.getString(cs.getColumnIndex("number"));
                        if (nList.contains(cNumber))
                            nList.remove(cNumber);
                    } while (cs.moveToNext());
                }

                // numbers without a subscriber row are added as offline placeholders
                for (String str : nList) {
                    // Each placeholder uses 1001 for both ids, puts the number into lookup_key,
                    // and sets presencestate 4, the value resetPresence writes for stored rows.
                    placeholders.addRow(new Object[] { 1001, 1001, str, "", str, 4, "" });
                }

                // The stored rows come first in the merge and the placeholders after them, so the
                // result is not sorted by presence across the two parts.
                MergeCursor mCurser = new MergeCursor(new Cursor[] { cs, placeholders });

                int nCount = mCurser.getCount();

                return mCurser;
            } else {
                for (String str : nList) {
                    placeholders.addRow(new Object[] { 1001, 1001, str, "", str, 4, "" });
                }
                MergeCursor mCurser = new MergeCursor(new Cursor[] { placeholders });

                int nCount = mCurser.getCount();

                return mCurser;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fields are used under other names: id→transactionid, name→amount, time→date, type→status,
     * and number→number.
     */
    public void insertMobileMoney(CallLogEntry cLogEntry) {
        try {

            ContentValues insertValues = new ContentValues();
            insertValues.put("transactionid", cLogEntry.id);
            insertValues.put("amount", cLogEntry.name);
            insertValues.put("date", cLogEntry.time);
            insertValues.put("status", cLogEntry.type);
            insertValues.put("number", cLogEntry.number);

            dbHelper.getWritableDatabase().insert("mobilemoneylog", null,
                    insertValues);

            context.getContentResolver().notifyChange(mobileMoneyLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the did_table row whose _id is the DID's id, then notifies didUri. deleteOldDid does
     * the same.
     */
    public void deleteDidAlt(DID did) {
        try {
            dbHelper.getWritableDatabase().delete("did_table",
                    "_id = ?", new String[] {String.valueOf(did.getDidID())});
            context.getContentResolver().notifyChange(didUri, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteOldDid(DID did) {
        try {
            dbHelper.getWritableDatabase().delete("did_table",
                    "_id = ?", new String[] {String.valueOf(did.getDidID())});
            context.getContentResolver().notifyChange(didUri, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the DID's id, owner, number, forwarding number and expiry into did_table, keyed by
     * _id. The later update targets the same _id.
     */
    public void insertDid(DID did) {
        try {
            ContentValues insertValues = new ContentValues();

            insertValues.put("_id", did.getDidID());
            insertValues.put("didOwner", did.getDidOwner());
            insertValues.put("didNumber", did.getDidNumber());
            insertValues.put("forwardedNumber", did.getForwardedNumber());
            insertValues.put("expiredDate", did.getExpireDate());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("did_table", null, insertValues);

            // an existing row is updated instead
            int rowId = (int) db.insertWithOnConflict("did_table", null, insertValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (rowId == -1) {
                db.update("did_table", insertValues, "_id=?", new String[] {did.getDidID()});
            }

            context.getContentResolver().notifyChange(didUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties did_table. The change is signalled only when notify is true, so callers can choose
     * whether observers are told.
     */
    public void deleteAllDids(boolean notify) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("did_table", "1 = 1", null);
            if (notify)
                context.getContentResolver().notifyChange(didUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every did_table row in storage order, with no sorting. An exception gives null.
     */
    public Cursor getDids() {
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query("did_table",
                    new String[] {
                            "_id",
                            "didOwner",
                            "didNumber",
                            "forwardedNumber",
                            "expiredDate"}, null, null, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * Sets groupname for the group. Unlike addGroup and updateGroup, an empty name is stored as
     * given.
     */
    public void updateGroupName(String groupId, String groupName) {
        SQLiteDatabase db = null;
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupid", groupId);
            updateValues.put("groupname", groupName);

            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.update("group_table", updateValues,
                    "groupid = ?", new String[] {groupId});

            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same statement and notification as deleteAllGroupMessages.
     */
    public void clearGroupMessages() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.execSQL("delete from group_messages");
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Clears all one-to-one messages. group_messages is not touched.
     */
    public void deleteAllMessages() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.execSQL("delete from messages");
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes only type 3 rows from the log, the opposite of deleteNonMissedCallLogs.
     */
    public void deleteMissedCallLogs() {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("mobiledialer.db", Context.MODE_PRIVATE, null);
            db.delete("log", "type = '3'",
                    null);
            context.getContentResolver().notifyChange(logUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Collects topupid values whose status is 2 or 3. The array is sized from the row count, so an
     * empty result gives a zero-length array. If the query itself throws, the result stays null.
     */
    public String[] getPendingTopupIds() {
        Cursor cs = null;
        String[] topupIds = null;
        try {
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT topupid from topuplog WHERE status=2 or status=3",
                            null);
            topupIds = new String[cs.getCount()];

            if (cs.moveToFirst()) {
                int i = 0;
                do {
                    topupIds[i++] = cs.getString(0);
                } while (cs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return topupIds;
    }

    /**
     * All top-up rows, newest first. The caller closes the cursor. An exception gives null.
     */
    public Cursor getTopupLogs() {
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query(
                    "topuplog",
                    new String[] {
                            "_id", "topupid",
                            "number", "amount",
                            "status", "date"
                    },
                    null, null, null, null, "date desc");
            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * All mobile-money rows, newest first, with the same columns as the top-up list except that
     * transactionid takes the place of topupid.
     */
    public Cursor getMobileMoneyLogs() {
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query(
                    "mobilemoneylog",
                    new String[] {
                            "_id", "transactionid",
                            "number", "amount",
                            "status", "date"
                    },
                    null, null, null, null, "date desc");
            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * failed files status set to 404 which are yet to be uploaded
     */
    public void markFailedFilesUndelivered() {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("deliverystatus", (short) 404);
            dbHelper.getWritableDatabase().update(
                    "messages",
                    updateValues,
                    "messagecontent like '[file]:%' and deliverystatus != 200", null);
            context.getContentResolver().notifyChange(messagesUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getPendingTopupIds, but it also counts status 5 as pending. It returns a zero-length
     * array when no rows match, and null if the query throws.
     */
    public String[] getPendingMobileMoneyIds() {
        Cursor cs = null;
        String[] transactionIds = null;
        try {
            cs = dbHelper
                    .getReadableDatabase()
                    .rawQuery(
                            "SELECT transactionid from mobilemoneylog WHERE status=2 or status=3 or status=5",
                            null);
            transactionIds = new String[cs.getCount()];

            if (cs.moveToFirst()) {
                int i = 0;
                do {
                    transactionIds[i++] = cs.getString(0);
                } while (cs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return transactionIds;
    }

    /**
     * Returns the didNumber of the row with the highest _id, or "" when the table is empty or the
     * read fails.
     */
    public String getLastPurchasedDid() {
        String lastDidNumber = "";
        Log.i("devtrace-did", "DataHelper getLastPurchasedDID ++");
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT didNumber from did_table ORDER BY _id DESC LIMIT 1", null);

            if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                return "";
            }
            Log.i("devtrace-did", "getCount " + cursor.getCount());
            lastDidNumber = cursor.getString(0);
            Log.i("devtrace", " getLastPurchasedDID did = " + lastDidNumber);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i("devtrace-did", "DataHelper getLastPurchasedDID --");
        return lastDidNumber;
    }

    /**
     * Fields are used under other names: groupId→number, timestamp→date, member→type,
     * groupName→content. No duplicate check is made.
     */
    public void insertSmsLog(GroupEntry group) {
        try {
            ContentValues insertValues = new ContentValues();

            insertValues.put("number", group.groupId);
            insertValues.put("date", group.timestamp);
            insertValues.put("type", group.member);
            insertValues.put("content", group.groupName);


            dbHelper.getWritableDatabase().insert("sms_log", null,
                    insertValues);

            context.getContentResolver().notifyChange(smsLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group version of insertMessage. It adds Subscriber.number as groupid, checks for duplicates
     * in group_messages, and stores with replace.
     */
    public void insertGroupMessage(Subscriber subscriber) {
        if (messageExists(subscriber, "group_messages")) {
            return;
        }
        try {
            ContentValues insertValues = new ContentValues();

            insertValues.put("number", subscriber.name);
            insertValues.put("date", subscriber.timestamp);
            insertValues.put("notification", subscriber.flags);
            insertValues.put("messagecontent", subscriber.lookupKey);
            insertValues.put("messagetype", subscriber.status);
            insertValues.put("groupid", subscriber.number);
            insertValues.put("callerid", subscriber.imageHash);
            insertValues.put("deliverystatus", subscriber.priority);
            insertValues.put("received", System.currentTimeMillis());

            long inserted = dbHelper.getWritableDatabase().replace(
                    "group_messages", null,
                    insertValues);
            Log.d("message inserted", inserted + "");

            context.getContentResolver().notifyChange(messagesUri, null);
            context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the given table already has a row with the Subscriber's imageHash, name
     * and lookupKey as callerid, number and messagecontent. table is put straight into the query,
     * so it must be one of the two message tables. Errors give false, which lets the insert go
     * ahead.
     */
    public boolean messageExists(Subscriber subscriber, String table) {
        boolean retVal = false;
        Cursor mCursor = null;

        try {
            // duplicates are matched on caller id, number and content in the given table
            mCursor = dbHelper.getWritableDatabase().query(
                    table,
                    new String[] {"_id"},
                    "callerid =? and number =? and messagecontent =?",
                    new String[] {
                            subscriber.imageHash, subscriber.name, subscriber.lookupKey
                    },
                    null,
                    null,
                    null);
            if (mCursor.getCount() > 0)
                retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return retVal;
    }

    /**
     * Finds messages whose number or content contains text and returns one row per number. Each
     * group is dated by its earliest matching message, Min(date), and the groups are sorted by
     * that date, newest first.
     */
    public Cursor searchMessages(String text) {
        Cursor cs = null;
        try {
            String pattern = "%" + text + "%";
            cs = dbHelper.getReadableDatabase().rawQuery(
                    "SELECT Max(_id) as _id, number, messagecontent, messagetype, Min(date) as date FROM messages"
                            + " where messages.number like ? OR messages.messagecontent like ?"
                            + " GROUP BY number ORDER BY date DESC",
                    new String[] {
                            pattern, pattern
                    });
            if (cs != null) {
                int nCount = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cs;
    }

    /**
     * Writes presencestate and presencenote for the exact number, and rewrites number with the
     * same value. No row is created when the number is not stored.
     */
    public void updatePresence(String number, int presenceState, String presenceNote) {
        try {
            ContentValues updateValues = new ContentValues();
            updateValues.put("number", number);
            updateValues.put("presencestate", presenceState);
            updateValues.put("presencenote", presenceNote);
            dbHelper.getWritableDatabase().update("subscriber", updateValues,
                    "number=?", new String[] {number});
            context.getContentResolver().notifyChange(subscriberUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one top-up row. The new row takes part in getPendingTopupIds when its status is 2 or
     * 3.
     */
    public void insertTopupLog(TopupLogEntry topupEntry) {
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put("topupid", topupEntry.topupId);
            insertValues.put("number", topupEntry.number);
            insertValues.put("amount", topupEntry.amount);
            insertValues.put("date", topupEntry.date);
            insertValues.put("status", topupEntry.status);

            dbHelper.getWritableDatabase().insert("topuplog", null,
                    insertValues);

            context.getContentResolver().notifyChange(topupLogUri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to limit type 3 log rows, newest first. An exception gives null.
     */
    public Cursor getMissedCallLogs(int limit) {
        Cursor cs = null;
        try {
            cs = dbHelper.getWritableDatabase().query("log",
                    new String[] {
                            "_id", "number",
                            "type", "date",
                            "duration"
                    }, "type = 3",
                    null, null, null, "date desc",
                    limit + "");
            if (cs != null) {
                int count = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            cs = null;
        }
        return cs;
    }

    /**
     * Returns true when a log row has this cdrId or a date within 1000 of date, ends included. For
     * date 5000, rows dated 5000 through 6000 match. The bounds are put into the SQL as quoted
     * text, while cdrId is bound.
     */
    public boolean callLogExists(String cdrId, long date) {
        Cursor mCursor = null;

        try {
            mCursor = dbHelper.getWritableDatabase()
                    .rawQuery("select * from log where "
                            + "cdrId == ? or ("
                            + "date BETWEEN '" + date + "'" + " AND " + "'" + (date + 1000)
                            + "')", new String[] {cdrId});

            if (mCursor != null && mCursor.getCount() > 0)
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }
}
