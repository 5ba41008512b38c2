/*
 * Exercises DataHelper on a real SQLite file under Robolectric: subscribers, one-to-one and group
 * messages, call, SMS, top-up and mobile-money logs, DIDs, and upgrades from older schema
 * versions. A ContentProvider registered under the contacts authority answers PhoneLookup from the
 * static CONTACTS map, which setUp resets, so subscriber rows can be checked against known names
 * and ids. Each test opens the helper through open(), which keeps the instance for tearDown to
 * close; the upgrade tests write the old database file before the first open.
 */
package app.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.didNew.DID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    /** The device's contacts as PhoneLookup answers them: number -> {_id, display_name, lookup}. */
    static final Map<String, String[]> CONTACTS = new HashMap<>();

    /**
     * Answers any query by taking the URI's last path segment as the number; an unknown number
     * gives an empty cursor that still has the requested columns.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] contact = CONTACTS.get(uri.getLastPathSegment());
            if (contact != null) {
                Object[] row = new Object[projection.length];
                List<String> columns = Arrays.asList(ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY);
                // Values follow the caller's projection order: asking for {display_name, _id} of
                // +15550001 yields the row {"Alice", "11"}.
                for (int i = 0; i < projection.length; i++) row[i] = contact[columns.indexOf(projection[i])];
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private DataHelper dh;

    @Before
    public void setUp() {
        // CONTACTS is static, so clearing it keeps one test's additions, such as the edits in
        // subscribersAndPresence, out of the next test.
        CONTACTS.clear();
        CONTACTS.put("+15550001", new String[] {"11", "Alice", "lk-a"});
        // Registering under ContactsContract.AUTHORITY routes DataHelper's PhoneLookup queries to
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // dh stays null in a test that never called open(), and nothing is closed then.
        if (dh != null) dh.closeDatabase();
    }

    private DataHelper open() {
        // Keeping the instance lets tearDown close whatever this test opened.
        dh = DataHelper.getInstance(app);
        return dh;
    }

    /**
     * Reads from the cursor's current position, so pass a fresh cursor; it closes the cursor, and
     * getColumnIndexOrThrow fails loudly on a misnamed column.
     */
    private static List<String> column(Cursor c, String name) {
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Fills a Subscriber as a message row: the number, caller id, content, type and date go into
     * name, imageHash, lookupKey, status and timestamp.
     */
    private static Subscriber message(String number, String callerId, String content, int type, long date) {
        Subscriber m = new Subscriber();
        m.name = number;
        m.imageHash = callerId;
        m.lookupKey = content;
        m.status = (short) type;
        m.timestamp = date;
        return m;
    }

    @Test
    public void subscribersAndPresence() {
        open();
        dh.addSubscriber("+15550001");
        // Adding the same number a second time leaves one row, as the list below shows.
        dh.addSubscriber("+15550001");
        dh.addSubscriber("+15559999"); // not in the contacts: never stored
        assertEquals(Arrays.asList("+15550001"), dh.getAllSubscriberNumbers());
        assertTrue(dh.hasSubscriber("+15550001"));
        assertFalse(dh.hasSubscriber("+15559999"));
        assertTrue(dh.isSubscriberMatch("+15550001"));
        assertFalse(dh.isSubscriberMatch(""));
        assertTrue(dh.hasLookupKey("lk-a"));
        assertEquals("+15550001", dh.findSubscriberNumber("+15550001"));
        // findSubscriberNumber returns the stored form of a number, or the given number unchanged
        // when nothing matches.
        assertEquals("+15559999", dh.findSubscriberNumber("+15559999"));
        // Search matches part of the contact name, so "lic" finds Alice.
        assertEquals(Arrays.asList("Alice"), column(dh.searchSubscribers("lic"), "name"));
        assertEquals(0, count(dh.searchSubscribers("Bob")));

        dh.updateSubscriberImage("+15550001", "hash1");
        assertEquals("hash1", dh.getSubscriberImageHash("+15550001"));
        dh.updatePresence("+15550001", 1, "busy");
        assertEquals(1, dh.getPresenceState("+15550001"));
        // isPresenceKnown returns an int: 1 for a stored number and 0 otherwise.
        assertEquals(1, dh.isPresenceKnown("+15550001"));
        assertEquals(0, dh.isPresenceKnown("+15559999"));
        // a number without a row comes back as an offline placeholder after the real rows
        assertEquals(Arrays.asList("+15550001", "+15559999"),
                column(dh.getSubscribersByNumbers(new String[] {"+15550001", "+15559999"}), "number"));
        assertEquals(0, count(dh.getSubscribersNotIn(new String[] {"+15550001"})));

        // the next open re-reads every subscriber from the contacts and resets presence
        CONTACTS.put("+15550001", new String[] {"12", "Alice B", "lk-a"});
        // Closing and opening again triggers the re-read: the new id 12 and name "Alice B" replace
        // the old values, and the presence state 1 set above goes back to 4.
        dh.closeDatabase();
        open();
        Cursor c = dh.getAllSubscribers();
        assertTrue(c.moveToFirst());
        assertEquals("Alice B", c.getString(c.getColumnIndex("name")));
        assertEquals(12, c.getInt(c.getColumnIndex("_id")));
        assertEquals(4, c.getInt(c.getColumnIndex("presencestate")));
        c.close();
        dh.deleteSubscriber("+15550001");
        assertFalse(dh.hasSubscriber("+15550001"));
        // a stored number that ends the given one matches it
        CONTACTS.put("5550001", new String[] {"11", "Alice", "lk-a"});
        // 5550001 is put into CONTACTS first, since a number absent from the contacts is never
        // stored.
        dh.addSubscriber("5550001");
        assertTrue(dh.isSubscriberMatch("+15550001"));
        // The match hands back the stored short form, not the number that was asked for.
        assertEquals("5550001", dh.findSubscriberNumber("+15550001"));
    }

    @Test
    public void oneToOneMessages() {
        open();
        dh.insertMessage(message("+1", "c1", "hi", 1, 1000));
        dh.insertMessage(message("+1", "c2", "[file]:a.png", 1, 2000));
        dh.insertMessage(message("+1", "c3", "out", 0, 3000));
        dh.insertMessage(message("+1", "c1", "hi", 1, 1000)); // already there
        dh.insertMessage(message("+2", "c4", "yo", 1, 4000));
        // Only type-1 rows count as unread: c1, c2 and c4. c3 is type 0, and the repeated c1 adds
        // nothing.
        assertEquals(3, dh.getUnnotifiedCount());
        assertEquals(2, dh.getUnnotifiedCountForNumber("+1"));
        List<String> recent = column(dh.getRecentMessages("+1", 2), "callerid");
        assertEquals(2, recent.size());
        // A limit of 2 keeps the two newest messages of the number, c2 at 2000 and c3 at 3000;
        // their order is not checked here.
        assertTrue(recent.containsAll(Arrays.asList("c2", "c3")));
        // One row per conversation, newest first: +2 at 4000 comes before +1 at 3000.
        assertEquals(Arrays.asList("+2", "+1"), column(dh.getLatestConversations(), "number"));
        assertEquals(Arrays.asList("+2"), column(dh.searchMessages("yo"), "number"));

        // an undelivered incoming file is marked 404 and then removed; the delivered one stays
        dh.updateMessageDeliveryStatus("c3", (short) 200);
        // c2 is the only incoming "[file]:" message without status 200; c1 is plain text and c3
        // was just marked delivered.
        dh.markFailedFilesUndelivered();
        dh.deleteFailedFiles();
        // When the limit covers every row, the list comes oldest first.
        assertEquals(Arrays.asList("c1", "c3"), column(dh.getRecentMessages("+1", 10), "callerid"));

        dh.markMessagesNotified("+1");
        assertEquals(0, dh.getUnnotifiedCountForNumber("+1"));
        assertEquals(1, dh.getUnnotifiedCount());
        // A message is picked by its number and date, so 1000 removes c1.
        dh.deleteMessage("+1", 1000);
        assertEquals(Arrays.asList("c3"), column(dh.getRecentMessages("+1", 10), "callerid"));
        // Numbers are passed as one comma-separated string.
        dh.deleteMessages("+1,+2");
        assertEquals(0, count(dh.getLatestConversations()));
        dh.insertMessage(message("+1", "c5", "again", 1, 5000));
        dh.deleteAllMessages();
        assertEquals(0, dh.getUnnotifiedCount());
    }

    @Test
    public void groupsAndGroupMessages() {
        open();
        // The group has an empty name and members joined by ';'; the last argument 0 is what
        // getGroupCreator reads back.
        dh.addGroup("", "g1", "", "+1;+2;+3", 0);
        assertTrue(dh.hasGroup("g1"));
        assertFalse(dh.hasGroup("g2"));
        // An empty stored name reads back as "Group", and an unknown id gives null.
        assertEquals("Group", dh.getGroupName("g1"));
        assertNull(dh.getGroupName("g2"));
        assertArrayEquals(new String[] {"+1", "+2", "+3"}, dh.getGroupMembers("g1"));
        assertEquals(0, dh.getGroupCreator("g1"));
        // getGroupCreator reads 1 for an unknown group, while getGroupMemberCount reads 0 for an
        // unknown group and 1 for a fresh one.
        assertEquals(1, dh.getGroupCreator("g2"));
        assertEquals(1, dh.getGroupMemberCount("g1"));
        assertEquals(0, dh.getGroupMemberCount("g2"));
        dh.setGroupMember("g1", 0);
        assertEquals(0, dh.getGroupMemberCount("g1"));
        // updateGroup replaces the name and members; with both trailing arguments set to 1, the
        // creator and the member count both read 1 afterwards.
        dh.updateGroup("", "g1", "Friends", "+1;+2", 1, 1);
        assertEquals("Friends", dh.getGroupName("g1"));
        assertEquals(1, dh.getGroupCreator("g1"));
        assertEquals(1, dh.getGroupMemberCount("g1"));
        dh.updateGroupName("g1", "Pals");
        assertEquals("Pals", dh.getGroupName("g1"));
        // updateGroupNumber returns 1 here and leaves "+1" as the only member.
        assertEquals(1, dh.updateGroupNumber("g1", "+1"));
        assertArrayEquals(new String[] {"+1"}, dh.getGroupMembers("g1"));

        Subscriber m1 = message("+2", "m1", "hello", 1, 1000);
        // number carries the group id, while name keeps the sender.
        m1.number = "g1";
        Subscriber m2 = message("+3", "m2", "there", 1, 2000);
        m2.number = "g1";
        dh.insertGroupMessage(m1);
        dh.insertGroupMessage(m2);
        dh.insertSystemMessage("s1", "g1", "Pals created"); // stored as already notified
        assertEquals(2, dh.getGroupUnnotifiedCount("g1"));
        // The overall unread count includes group messages; this test has no direct messages yet.
        assertEquals(2, dh.getUnnotifiedCount());
        dh.updateGroupMessageDeliveryStatus("m1", (short) 200);
        Cursor c = dh.getRecentGroupMessages("g1", 10);
        assertEquals(3, c.getCount());
        while (c.moveToNext()) {
            String callerId = c.getString(c.getColumnIndex("callerid"));
            // Group messages default to delivery status 100, including the system message s1; only
            // m1 was set to 200.
            assertEquals(callerId.equals("m1") ? 200 : 100, c.getInt(c.getColumnIndex("deliverystatus")));
        }
        c.close();
        assertEquals(Arrays.asList("g1"), column(dh.getLatestGroupConversations(), "groupid"));
        // The shared conversation list also returns the group row, under groupid.
        assertEquals(Arrays.asList("g1"), column(dh.getLatestConversations(), "groupid"));

        dh.markGroupMessagesNotified("g1");
        assertEquals(0, dh.getGroupUnnotifiedCount("g1"));
        // Date 1000 is m1, which leaves m2 and the system message.
        dh.deleteGroupMessage("g1", 1000);
        assertEquals(2, count(dh.getRecentGroupMessages("g1", 10)));
        dh.deleteGroupMessages("g1");
        assertEquals(0, count(dh.getRecentGroupMessages("g1", 10)));
        // m1 is inserted again before each bulk clear, so clearGroupMessages and
        // deleteAllGroupMessages each have a row to remove.
        dh.insertGroupMessage(m1);
        dh.clearGroupMessages();
        assertEquals(0, count(dh.getRecentGroupMessages("g1", 10)));
        dh.insertGroupMessage(m1);
        dh.deleteAllGroupMessages();
        assertEquals(0, count(dh.getRecentGroupMessages("g1", 10)));
        // a direct message alike does not hold the group message back; both are unread
        dh.insertMessage(m1);
        dh.insertGroupMessage(m1);
        assertEquals(2, dh.getUnnotifiedCount());
    }

    /**
     * Fills a SessionConfig as a call-log entry: the number goes in host, the type in flags, the
     * date in timestamp, and a fixed 30 in lastUsed.
     */
    private static SessionConfig call(String number, int type, long date) {
        SessionConfig s = new SessionConfig();
        s.host = number;
        s.flags = (short) type;
        s.timestamp = date;
        s.lastUsed = 30;
        return s;
    }

    @Test
    public void callLog() {
        open();
        assertEquals("", dh.getLastLogNumber());
        dh.insertCallLog(call("+1", 1, 1000));
        dh.insertCallLog(call("+2", 2, 2000));
        dh.insertCallLog(call("+3", 3, 3000)); // type 3: missed
        dh.insertCallLog(call("+4", 3, 4000));
        // The last number is the newest by date, even when that call was missed.
        assertEquals("+4", dh.getLastLogNumber());
        // Recent logs leave out type 3 and come newest first.
        assertEquals(Arrays.asList("+2", "+1"), column(dh.getRecentCallLogs(10), "number"));
        // A limit of 1 keeps only the newest missed call.
        assertEquals(Arrays.asList("+4"), column(dh.getMissedCallLogs(1), "number"));
        // getCallLogs(0, 3) returns the three newest logs of any type.
        assertEquals(Arrays.asList("+4", "+3", "+2"), column(dh.getCallLogs(0, 3), "number"));
        // A log is found by its date alone here: no number "none" was ever logged, yet date 2000
        // matches and 5000 does not.
        assertTrue(dh.callLogExists("none", 2000));
        assertFalse(dh.callLogExists("none", 5000));

        List<String> ids = column(dh.getRecentCallLogs(10), "_id");
        // The ids come newest first, so index 1 is the +1 log; the unknown id 999 in the list is
        // passed over.
        dh.deleteCallLogs(ids.get(1) + ", 999");
        assertEquals(Arrays.asList("+2"), column(dh.getRecentCallLogs(10), "number"));
        dh.deleteNonMissedCallLogs();
        assertEquals(0, count(dh.getRecentCallLogs(10)));
        assertEquals(2, count(dh.getMissedCallLogs(10)));
        dh.deleteMissedCallLogs();
        assertEquals(0, count(dh.getMissedCallLogs(10)));
        dh.insertCallLog(call("+5", 1, 5000));
        dh.deleteAllCallLogs();
        assertEquals(0, count(dh.getCallLogs(0, 10)));
    }

    /**
     * Fills a GroupEntry as an SMS-log entry: the number goes in groupId, the type in member, the
     * content in groupName and the date in timestamp.
     */
    private static GroupEntry sms(String number, int type, String content, long date) {
        GroupEntry e = new GroupEntry();
        e.groupId = number;
        e.member = (short) type;
        e.groupName = content;
        e.timestamp = date;
        return e;
    }

    @Test
    public void smsLog() {
        open();
        dh.insertSmsLog(sms("+1", 1, "a", 1000));
        dh.insertSmsLog(sms("+1", 2, "b", 2000));
        dh.insertSmsLog(sms("+2", 1, "c", 3000));
        // Three entries give two rows, one per number.
        assertEquals(2, count(dh.getRecentSmsLogs(10)));
        // For a single number the log runs oldest first, a before b.
        assertEquals(Arrays.asList("a", "b"), column(dh.getSmsLogForNumber("+1"), "content"));
        String idOfA = column(dh.getSmsLogForNumber("+1"), "_id").get(0);
        // Ids are passed as one comma-separated string; 999 matches nothing.
        dh.deleteSmsLogsById(idOfA + ", 999");
        assertEquals(Arrays.asList("b"), column(dh.getSmsLogForNumber("+1"), "content"));
        dh.deleteSmsLogEntries("+1,+2");
        assertEquals(0, count(dh.getRecentSmsLogs(10)));
        dh.insertSmsLog(sms("+1", 1, "d", 4000));
        dh.insertSmsLog(sms("+2", 1, "e", 5000));
        // deleteSmsLogs takes one number and leaves the other number's entry.
        dh.deleteSmsLogs("+1");
        assertEquals(Arrays.asList("e"), column(dh.getRecentSmsLogs(10), "content"));
        dh.deleteAllSmsLogs();
        assertEquals(0, count(dh.getRecentSmsLogs(10)));
    }

    private static TopupLogEntry topup(int id, int status, long date) {
        TopupLogEntry t = new TopupLogEntry();
        t.topupId = id;
        t.number = "+1";
        t.amount = "10";
        t.status = status;
        t.date = date;
        return t;
    }

    @Test
    public void topupAndMobileMoneyLogs() {
        open();
        dh.insertTopupLog(topup(1, 1, 1000));
        dh.insertTopupLog(topup(2, 2, 2000));
        dh.insertTopupLog(topup(3, 3, 3000));
        // Statuses 2 and 3 count as pending and status 1 does not; the ids come back as strings.
        assertEquals(Arrays.asList("2", "3"), Arrays.asList(dh.getPendingTopupIds()));
        dh.updateTopupStatus(2, 1);
        assertEquals(Arrays.asList("3"), Arrays.asList(dh.getPendingTopupIds()));
        // Top-ups are listed newest first by date.
        assertEquals(Arrays.asList("3", "2", "1"), column(dh.getTopupLogs(), "topupid"));

        // The fourth argument decides whether an entry is pending: 5 is pending, 1 is not.
        dh.insertMobileMoney(new CallLogEntry(7, "+1", "5.00", 5, 1000));
        dh.insertMobileMoney(new CallLogEntry(8, "+1", "6.00", 1, 2000));
        assertEquals(Arrays.asList("7"), Arrays.asList(dh.getPendingMobileMoneyIds()));
        dh.updateMobileMoneyStatus(7, 1);
        assertEquals(0, dh.getPendingMobileMoneyIds().length);
        assertEquals(Arrays.asList("6.00", "5.00"), column(dh.getMobileMoneyLogs(), "amount"));
    }

    @Test
    public void didsNotifyTheListCursor() {
        open();
        assertEquals("", dh.getLastPurchasedDid());
        // the DID list holds its cursor as DidCursorLoader does: watching didUri
        Cursor list = dh.getDids();
        list.setNotificationUri(app.getContentResolver(), DataHelper.didUri);
        int[] changes = {0};
        // With a null Handler, onChange runs on the thread that delivers the change, so the count
        // can be read right after the inserts.
        list.registerContentObserver(new ContentObserver(null) {
            @Override public void onChange(boolean selfChange) { changes[0]++; }
        });
        DID a = new DID("101", "user", "15550101", "15550001", "2027-01-01");
        DID b = new DID("102", "user", "15550102", null, "2027-02-01");
        dh.insertDid(a);
        dh.insertDid(b);
        // Reusing id 101 updates that row instead of adding a new one, and it still sends a
        // notification.
        dh.insertDid(new DID("101", "user", "15550101", "15550009", "2027-01-01")); // same id: updated
        assertEquals(3, changes[0]);
        list.close();
        // Row 101 now holds the new forwarded number 15550009, and b's forwarded number stays
        // null.
        assertEquals(Arrays.asList("15550009", null), column(dh.getDids(), "forwardedNumber"));
        // With both DIDs stored, the last purchased one is b's number.
        assertEquals("15550102", dh.getLastPurchasedDid());

        // deleteDidAlt and deleteOldDid each remove one DID; the last purchased number falls back
        // to the remaining DID, then to "".
        dh.deleteDidAlt(b);
        assertEquals("15550101", dh.getLastPurchasedDid());
        dh.deleteOldDid(a);
        assertEquals("", dh.getLastPurchasedDid());

        int[] seen = {0};
        // A resolver-level observer on didUri counts notifications without any cursor.
        app.getContentResolver().registerContentObserver(DataHelper.didUri, false, new ContentObserver(null) {
            @Override public void onChange(boolean selfChange) { seen[0]++; }
        });
        dh.insertDid(a);
        dh.deleteAllDids(false); // the caller tells the watchers later
        // Only the insert notified; the delete with false sent nothing.
        assertEquals(1, seen[0]);
        assertEquals(0, count(dh.getDids()));
        dh.insertDid(b);
        dh.deleteAllDids(true);
        // The insert and the delete with true add two notifications: 1 + 2 = 3.
        assertEquals(3, seen[0]);
        assertEquals(0, count(dh.getDids()));
    }

    /** The app's database file, opened directly to lay out an older version's tables. */
    private SQLiteDatabase oldDatabase() {
        // The tests write this file before open(), so DataHelper finds the older layout when it
        // opens.
        File file = app.getDatabasePath("mobiledialer.db");
        // The databases directory may not exist before any database has been opened.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    @Test
    public void openingAVersion6DatabaseKeepsSubscribers() {
        SQLiteDatabase old = oldDatabase();
        // A version-6 subscriber table already has name and subscriberimagehash; the inserted row
        // leaves name null.
        old.execSQL("create table subscriber(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
        old.execSQL("insert into subscriber(_id, number, lookup_key, subscriberimagehash) values (?, ?, ?, ?)",
                new Object[] {11, "+15550001", "lk-a", "hash1"}); // name is null
        // Setting version 6 makes the old layout look like that version to the next open.
        old.setVersion(6);
        old.close();
        // The image hash survives the open; +15550001 is still in CONTACTS from setUp.
        assertEquals("hash1", open().getSubscriberImageHash("+15550001"));
    }

    @Test
    public void openingAVersion1DatabaseUpgradesIt() {
        SQLiteDatabase old = oldDatabase();
        // The version-1 tables use time instead of date, sms_log has no type and subscriber has no
        // name, and there is an extra contacts table.
        old.execSQL("create table log(_id integer primary key autoincrement, number text not null, type integer not null, time integer not null, duration integer not null)");
        old.execSQL("create table sms_log(_id integer primary key autoincrement, number text not null, time integer not null, content text not null)");
        old.execSQL("create table subscriber(_id integer, number text primary key not null, lookup_key text not null, presencestate integer not null default 4, presencenote text)");
        old.execSQL("create table messages(callerid text primary key, _id integer default 100, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer)");
        old.execSQL("create table topuplog(_id integer primary key autoincrement, topupid integer not null, number text not null, amount text not null default 0, status integer not null, time integer not null)");
        old.execSQL("create table contacts(_id integer primary key, number text)");
        old.execSQL("insert into log(number, type, time, duration) values (?, ?, ?, ?)", new Object[] {"+1", 1, 1000, 30});
        old.execSQL("insert into sms_log(number, time, content) values (?, ?, ?)", new Object[] {"+1", 2000, "old sms"});
        old.execSQL("insert into subscriber(_id, number, lookup_key, presencestate, presencenote) values (?, ?, ?, ?, ?)",
                new Object[] {11, "+15550001", "lk-a", 0, " "});
        old.execSQL("insert into messages(callerid, number, messagetype, date, messagecontent, notification) values (?, ?, ?, ?, ?, ?)",
                new Object[] {"c1", "+1", 1, 3000, "old message", 0});
        old.execSQL("insert into topuplog(topupid, number, amount, status, time) values (?, ?, ?, ?, ?)",
                new Object[] {5, "+1", "10", 2, 4000});
        old.setVersion(1);
        old.close();

        open();
        // old rows keep their values under the current column names
        Cursor c = dh.getRecentCallLogs(10);
        assertTrue(c.moveToFirst());
        assertEquals(1000, c.getLong(c.getColumnIndex("date")));
        c.close();
        assertTrue(dh.callLogExists("none", 1000)); // reads the cdrId column
        c = dh.getSmsLogForNumber("+1");
        assertTrue(c.moveToFirst());
        assertEquals(2000, c.getLong(c.getColumnIndex("date")));
        // The SMS row that had no type reads back 0.
        assertEquals(0, c.getInt(c.getColumnIndex("type")));
        c.close();
        // The message's old date column reads back as received.
        assertEquals(Arrays.asList("3000"), column(dh.getRecentMessages("+1", 10), "received"));
        // The message stored with type 1 and notification 0 counts as unread.
        assertEquals(1, dh.getUnnotifiedCount());
        // Status 2 counts as pending, as it does in the current schema.
        assertEquals(Arrays.asList("5"), Arrays.asList(dh.getPendingTopupIds()));
        assertEquals(Arrays.asList("4000"), column(dh.getTopupLogs(), "date"));
        // The name comes from CONTACTS, since the version-1 table had no name column.
        assertEquals(Arrays.asList("Alice"), column(dh.getAllSubscribers(), "name"));

        // the tables added since version 1 work
        dh.addGroup("", "g1", "Team", "+1", 1);
        assertEquals("Team", dh.getGroupName("g1"));
        dh.insertDid(new DID("101", "user", "15550101", null, "2027-01-01"));
        assertEquals("15550101", dh.getLastPurchasedDid());
        dh.insertMobileMoney(new CallLogEntry(7, "+1", "5.00", 2, 1000));
        assertEquals(Arrays.asList("7"), Arrays.asList(dh.getPendingMobileMoneyIds()));
        // dbHelper is reachable from the same package; no row in sqlite_master means the old
        // contacts table is gone.
        assertEquals(0, count(dh.dbHelper.getReadableDatabase().rawQuery(
                "select name from sqlite_master where name = ?", new String[] {"contacts"})));
    }
}
