/*
 * Mutable holder for a number, id, expiry text and status, with no behaviour.
 */
package app.database;

public class DidEntry {
	
	public String didNumber;
	public int id;
	public String expiredDate;
	public int status;
	
}
