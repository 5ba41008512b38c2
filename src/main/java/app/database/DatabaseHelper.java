/*
 * Opens the app's SQLite database, creates its tables and moves older schemas forward one version
 * at a time. onCreate builds every table with if-not-exists statements and, while the stored
 * version is still 0, replays all migrations; onUpgrade and upgradeTables step a counter from the
 * old version to the target and hand each value to migrate, which calls the matching
 * migrateToVersionN method. Those methods change the schema with raw SQL or through recreateTable
 * and recreateTableWithColumnAt, which rebuild a table under its own name and copy the listed
 * columns across from a _temp copy. SQLiteExceptions caught in those helpers and in addColumn and
 * dropTable are logged rather than thrown, so a migration goes on past them.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Target schema version; passed to the superclass and used by onCreate and upgradeTables as
	 * the last migration to run.
	 */
	private int version;
	/**
	 * Returned by getDatabaseName on API levels below 14, where the superclass method is not
	 * called.
	 */
	private String databaseName;
	private String tag = "DataBaseOpenHelper";

	/**
	 * A null cursor factory makes the superclass use its default cursors.
	 */
	public DatabaseHelper( Context context, String name, int version)
	{
		super( context, name, null, version);
		this.version = version;
		this.databaseName = name;
	}

	// Runs the single migration step that brings the schema to the given version.
	private void migrate( SQLiteDatabase db, int newVersion){
		// Values without a case, such as 1 or anything above 7, fall through and change nothing,
		// so raising the schema version needs a new case here as well as a new migrateToVersionN
		// method.
		switch ( newVersion ){
			case 2:
				migrateToVersion2( db );
				break;
			case 3:
				migrateToVersion3( db );
				break;
			case 4:
				migrateToVersion4( db );
				break;
			case 5:
				migrateToVersion5( db );
				break;
			case 6:{
				migrateToVersion6( db );
				break;
			}
			case 7:
				migrateToVersion7( db );
				break;
		}
	}

	private void migrateToVersion2( SQLiteDatabase db) {
		/*
	v1 to v2

	upgrade logic:
	* SQLite's ALTER TABLE function is limited to RENAME TABLE and ADD COLUMN,
	* so tables are recreated and their rows copied over.
	*/
		Log.i(tag, "migrating to version 2");
		// log is rebuilt with exactly these columns, still under the old name time; recreateTable
		// copies each listed column by name, so any other column in the old table is left out.
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> colTypes = new ArrayList<String>();
		colNames.add("_id");
		colTypes.add("integer primary key autoincrement");
		colNames.add("number");
		colTypes.add("text not null");
		colNames.add("type");
		colTypes.add("integer not null");
		colNames.add("time");
		colTypes.add("integer not null");
		colNames.add("duration");
		colTypes.add("integer not null");

		recreateTable( db, "log", colNames, colTypes);

        // SQLite only adds a NOT NULL column when it has a non-null default, which existing rows
        // take; here every old sms_log row gets type 0.
        addColumn( db, "sms_log", "type", "integer not null", "0");

		// The same two lists are cleared and reused for each table, so names and types must stay
		// paired by index.
		colNames.clear();
		colTypes.clear();
		colNames.add("_id");
		colTypes.add("integer primary key autoincrement");
		colNames.add("number");
		colTypes.add("text not null");
		colNames.add("type");
		colTypes.add("integer not null");
		colNames.add("time"); // renamed to date
		colTypes.add("integer not null");
		colNames.add("duration");
		colTypes.add("integer not null");
		// Second pass over log with the same columns, but the one at zero-based index 3 is created
		// as date and filled from time, e.g. INSERT INTO log(_id, number, type, date, duration)
		// SELECT _id, number, type, time, duration FROM log_temp.
		recreateTableWithColumnAt(db, "log", colNames, colTypes, 3, "date"); // 3 == position of renamed column

		
		colNames.clear();
		colTypes.clear();
		colNames.add("_id");
		colTypes.add("integer primary key autoincrement");
		colNames.add("number");
		colTypes.add("text not null");
		colNames.add("time"); // renamed to date
		colTypes.add("integer not null");
		colNames.add("content");
		colTypes.add("text not null");
		colNames.add("type");
		colTypes.add("integer not null");
		// sms_log must already have type, added above, because the copy selects it from the old
		// table.
		recreateTableWithColumnAt(db, "sms_log", colNames, colTypes, 2, "date");   // 2 == position of renamed column
		
		colNames.clear();
		colTypes.clear();
		colNames.add("_id");
		colTypes.add("integer primary key autoincrement");
		colNames.add("topupid");
		colTypes.add("integer not null");
		colNames.add("number");
		colTypes.add("text not null");
		colNames.add("amount");
		colTypes.add("text not null default 0");
		colNames.add("status");
		colTypes.add("integer not null");
		colNames.add("time"); // renamed to date
		colTypes.add("integer not null");
		recreateTableWithColumnAt(db, "topuplog", colNames, colTypes, 5, "date");   // 5 == position of renamed column

		// A missing contacts table makes the drop throw; dropTable logs it and the migration goes
		// on.
		dropTable( db, "contacts" );

	}

	private void migrateToVersion3( SQLiteDatabase db){
		Log.i(tag, "migrating to version 3");

		// defaultValue is passed as SQL text, so these quotes make existing rows read an empty
		// string.
		addColumn(db, "subscriber", "name",  "text", "''" );

		// If messages is missing or already has received, the exception is printed and the rest of
		// this migration still runs.
		try{
			db.execSQL("ALTER TABLE messages ADD COLUMN received integer not null DEFAULT 0;");
			/* Copy the values from the 'date' column to 'received' column */
			db.execSQL("UPDATE messages SET received = date;");
		}catch( Exception e)
		{
			e.printStackTrace();
		}

		// received is listed, so the copy below relies on the column added in the try block; the
		// rebuilt table keeps these nine columns in this order.
		ArrayList<String> colNames =new ArrayList<String>();
		ArrayList<String> colTypes =new ArrayList<String>();
		colNames.add("callerid");
		colTypes.add("text primary key");
		colNames.add("_id");
		colTypes.add("integer default 100");
		colNames.add("number");
		colTypes.add("text not null");
		colNames.add("messagetype");
		colTypes.add("integer not null default 2");
		colNames.add("deliverystatus");
		colTypes.add("integer not null default 1");
		colNames.add("date");
		colTypes.add("integer not null");
		colNames.add("messagecontent");
		colTypes.add("text not null");
		colNames.add("notification");
		colTypes.add("integer");
		colNames.add("received");
		colTypes.add("integer not null");

		recreateTable(db, "messages", colNames, colTypes);
	}

	private void migrateToVersion4(SQLiteDatabase db){
		Log.i(tag, "migrating to version 4");

		// Both creates use if not exists, so tables already made by onCreate are kept as they are.
		db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");
		db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

		// The copy omits subscriberimagehash, so every moved row has it null; the old table must
		// be dropped before temp_sub can take the name subscriber.
		db.execSQL("create table temp_sub(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
		db.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote) SELECT _id, number, name, lookup_key, presencestate, presencenote from subscriber");
		db.execSQL("DROP TABLE subscriber");
		db.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");

		// These columns match temp_sub as just created, so the rebuild copies all seven columns of
		// every row.
		ArrayList<String> colNames =new ArrayList<String>();
		ArrayList<String> colTypes =new ArrayList<String>();
		colNames.add("_id");
		colTypes.add("integer");
		colNames.add("number");
		colTypes.add("text primary key not null");
		colNames.add("name");
		colTypes.add("text");
		colNames.add("lookup_key");
		colTypes.add("text not null");
		colNames.add("presencestate");
		colTypes.add("integer not null default 4");
		colNames.add("presencenote");
		colTypes.add("text");
		colNames.add("subscriberimagehash");
		colTypes.add("text");

		recreateTable(db, "subscriber", colNames, colTypes);


	}

	private void migrateToVersion5( SQLiteDatabase db){
        Log.d(tag, "migrateToVersion7: ");
        // did_table is made only here; onCreate does not create it.
        db.execSQL("create table if not exists did_table(_id text primary key, didOwner text, didNumber text not null,forwardedNumber text,expiredDate text)");
    }

    private void migrateToVersion6( SQLiteDatabase db){
        Log.i(tag, "migrating to version 6");
        // Existing log rows read an empty string for the new cdrId column.
        db.execSQL("ALTER TABLE log ADD COLUMN cdrId text default '';");
    }

    private void migrateToVersion7(SQLiteDatabase db) {
        // name becomes not null, so a null name is copied as an empty one.
        db.execSQL("create table temp_sub(_id integer, number text primary key not null, name text not null, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
        db.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote, subscriberimagehash) SELECT _id, number, ifnull(name, ''), lookup_key, presencestate, presencenote, subscriberimagehash from subscriber");
        // Dropping subscriber first frees the name for the rename; temp_sub itself must not exist
        // beforehand, since its create above has no if-not-exists clause.
        db.execSQL("DROP TABLE subscriber");
        db.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");
        // mobilemoneylog was created only by onCreate, so a database made by an older version lacked it.
        db.execSQL("create table if not exists mobilemoneylog(_id integer primary key autoincrement, transactionid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");
    }

    /**
     * From API level 14 the superclass supplies the name, and that call is why the lint new-API
     * check is suppressed; older levels get the name kept by the constructor.
     */
    @SuppressLint("NewApi")
	@Override
	public String getDatabaseName() {
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return super.getDatabaseName();
		else
			return databaseName;
	}

	/*
		onCreate is called whenever the database is created.
	*/

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses if not exists, so running onCreate on a file that already has some
		// of these tables leaves them and their rows untouched.
		db.execSQL("create table if not exists log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, duration integer not null)");
		db.execSQL("create table if not exists sms_log(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, content text not null)");
		db.execSQL("create table if not exists subscriber(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");
		db.execSQL("create table if not exists messages(callerid text primary key, _id integer default 100, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");
        db.execSQL("create table if not exists topuplog(_id integer primary key autoincrement, topupid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");
		db.execSQL("create table if not exists group_table(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");
		db.execSQL("create table if not exists group_messages(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");
		db.execSQL("create table if not exists mobilemoneylog(_id integer primary key autoincrement, transactionid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");

		/* If user is using a very old version > we need to run all upgrades !!! */
		if( db.getVersion() == 0)
		{
			Log.i(tag,"onCreate user is using a very old version... he needs to upgrade to the latest version");
			// onUpgrade from 0 calls migrate(1) through migrate(version); 1 has no case, so the
			// work starts with migrateToVersion2, and migrateToVersion5 is what adds did_table.
			onUpgrade( db, 0, version );
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tag, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion );
		// An equal or lower target returns without running any migration.
		if( newVersion <= oldVersion)
		    return;

		// Steps one version at a time: oldVersion 3 and newVersion 6 call migrate(4), migrate(5)
		// and migrate(6) in that order, so each step sees the schema left by the one before.
		int i = oldVersion;
		while ( i < newVersion) {
			i ++;
			migrate( db, i );
		}

	}
	
	
	// Brings the tables from the version stored in the file up to this helper's version.
	public void upgradeTables(SQLiteDatabase db) {
		int oldVersion = db.getVersion();
		onUpgrade( db, oldVersion, version );
		// onUpgrade does nothing unless the stored version is older, so the version is written
		// only after migrations ran; e.g. stored 5 with version 7 runs migrate(6) and migrate(7),
		// then stores 7.
		if( oldVersion < version)
			db.setVersion( version );
	}

	/**
	 * Rebuilds tableName the same way as recreateTable, but the column at zero-based index
	 * columnNumber is created as newColumName and filled from the old column of the listed name;
	 * an index outside the list renames nothing.
	 */
	public void recreateTableWithColumnAt(SQLiteDatabase db, String tableName, ArrayList<String> colNames, ArrayList<String> colTypes, int columnNumber, String newColumName)
	{
		String newTableName = tableName+"_temp";
		String columnAndTypes =""; // will be [columName columnType, columnName columnType]
		String commaSeparatedColumns =""; // target columns, with the renamed one
		String commaSeparatedSourceColumns =""; // source columns from the old table

		for( int i =0; i < colNames.size(); i++)
		{
			// we will add commas after the first loop
			if( i != 0){
				columnAndTypes +=",";
				commaSeparatedColumns +=", ";
				commaSeparatedSourceColumns +=", ";
			}

			// Only the target side takes the new name while the SELECT side keeps the old one,
			// which is what moves the data into the renamed column.
			if( i==columnNumber){
				columnAndTypes += newColumName +  " " + colTypes.get(i);             // date integer not null
				commaSeparatedColumns += newColumName;              // date
				commaSeparatedSourceColumns += colNames.get(i);
			} else {
				columnAndTypes += colNames.get(i) +  " " + colTypes.get(i);
				commaSeparatedColumns += colNames.get(i);
				commaSeparatedSourceColumns += colNames.get(i);
			}

		}
		
		// If the old table does not exist, the rename throws, the create and copy are skipped, and
		// dropping the absent temp table fails and is only logged.
		try {
			String SQL;
			SQL="ALTER TABLE "+tableName+" RENAME TO "+newTableName+";";
			db.execSQL(SQL);
			SQL="CREATE TABLE IF NOT EXISTS "+tableName+" ("+columnAndTypes+");";
			db.execSQL(SQL);
			SQL="INSERT INTO "+tableName+"("+commaSeparatedColumns+") SELECT "+commaSeparatedSourceColumns+" FROM "+newTableName+";";
			db.execSQL(SQL);
		}catch (SQLiteException se){
			Log.e(tag, "Could not create or Open the database");
		}finally {
			// The temp table is dropped whether or not the steps above succeeded.
			try{
			db.execSQL("DROP TABLE " + newTableName + ";" ); 
			} catch ( Exception e){
				Log.e(tag, e.getMessage());
			}
		}
		
	}
	/**
	 * Renames the table to tableName_temp, creates it again under its own name from the paired
	 * lists, copies each listed column by name and drops the temp copy; old columns not listed are
	 * not carried over, and every listed column must already exist in the old table for the copy
	 * to run.
	 */
	public void recreateTable(SQLiteDatabase db, String tableName, ArrayList<String> colNames, ArrayList<String> colTypes)
	{
		String newTableName = tableName+"_temp";
		String columnAndTypes =""; // will be [columName columnType, columnName columnType]
		String commaSeparatedColumns =""; // will be [columnName, columnName]

		for( int i =0; i < colNames.size(); i++)
		{
			// we will add commas after the first loop
			if( i != 0){
				columnAndTypes +=",";
				commaSeparatedColumns +=", ";
			}
			// e.g. [_id, number] with [integer, text] gives "_id integer,number text" and "_id,
			// number".
			columnAndTypes += colNames.get(i) +  " " + colTypes.get(i);				// date integer not null
			commaSeparatedColumns += colNames.get(i);			// date
		}
		
		
		try {
			String SQL;
			SQL="ALTER TABLE "+tableName+" RENAME TO "+newTableName+";";
			Log.i(tag, "recreateTable- SQl: " + SQL );
			db.execSQL(SQL);
			SQL ="CREATE TABLE IF NOT EXISTS "+tableName+" ("+columnAndTypes+");";
			Log.i(tag, "recreateTable- SQl: " + SQL );
			db.execSQL(SQL);
			SQL ="INSERT INTO "+tableName+"("+commaSeparatedColumns+") SELECT "+commaSeparatedColumns+" FROM "+newTableName+";";
			Log.i(tag, "recreateTable- SQl: " + SQL );
			db.execSQL(SQL);
		}catch (SQLiteException se){
			Log.e(tag, "Could not create or Open the database");
		}finally {
			try{
			db.execSQL("DROP TABLE " + newTableName + ";" ); 
			} catch ( Exception e){
				Log.e(tag, e.getMessage());
			}
		}
		
	}
	/**
	 * defaultValue goes into the SQL as written, so text needs its own quotes, as in "''"; a
	 * failure such as a duplicate column is logged and not thrown.
	 */
	public void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType, String defaultValue)
	{
		try {
			db.execSQL( "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType + " DEFAULT " + defaultValue + ";");
		} catch ( SQLiteException e){
			Log.e(tag, e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * With no if-exists clause, dropping an absent table throws, and the error is logged instead
	 * of thrown.
	 */
	public void dropTable(SQLiteDatabase db, String tableName){
		try {
			db.execSQL("DROP TABLE " + tableName + ";");
		} catch ( SQLiteException e){
			Log.e(tag, e.getMessage());
		}
	}

    public void clearAllTables(SQLiteDatabase db){

        // All deletes share one try, so the first failing statement, such as one on a missing
        // did_table, skips the ones after it; the tables themselves stay, and subscriber is not
        // cleared.
        try{

            // where 1=1 matches every row.
            db.execSQL("DELETE FROM log where 1=1;");
            db.execSQL("DELETE FROM sms_log where 1=1;");
            db.execSQL("DELETE FROM messages where 1=1;");
	        db.execSQL("DELETE FROM group_messages where 1=1;");
	        db.execSQL("DELETE FROM group_table where 1=1;");
	        db.execSQL("DELETE FROM topuplog where 1=1;");
	        db.execSQL("DELETE FROM did_table where 1=1;");
	        db.execSQL("DELETE FROM mobilemoneylog where 1=1;");

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
