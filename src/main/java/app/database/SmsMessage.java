/*
 * Mutable holder for a message's number, caller id, content, date text and type.
 */
package app.database;

public class SmsMessage {
	public String number;
	public String callerId;
	public String content;
	public String date;
	public int messageType;
	
	public SmsMessage(){
		
	}
}
