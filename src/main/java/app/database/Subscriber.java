/*
 * Mutable holder of a number, name, lookup key and image hash; status and flags start at 0,
 * priority at 100.
 */
package app.database;

public class Subscriber {

	public String number;
	public String name;
	public String lookupKey;
	public String imageHash;

	public short status = 0;
	public short flags = 0;

	public short priority = 100;
	public long timestamp;
	public Subscriber(){
		
	}
}
