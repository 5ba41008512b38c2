/*
 * Plain holder for one record's id, number, name, type and time, all set together by its
 * constructor.
 */
package app.database;

public class CallLogEntry {
	
	public int id;
	public String number;
	public String name;
	public int type;
	public long time;
	public CallLogEntry( int id, String number, String name, int type, long time ){
		this.id = id;
		this.number = number;
		this.name = name;
		this.type = type;
		this.time = time;
	}
}
