/*
 * Receives RTP datagrams from the shared SIPProvider video socket on a background thread, decodes
 * the fixed 12-byte header, and passes each packet not seen recently to a subclass's
 * processPacket. Subclasses read timestamp, sequenceNumber, packetLength and isMarker during that
 * call, since these describe the packet now in buffer. The static running flag and
 * VideoPlayer.isPlaying are shared by every receiver. start sets running before the loop begins,
 * and stopReceiving clears it and stops the player.
 */
package com.elvalio.itelmobiledialer.video.rtp;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public abstract class RtpReceiver extends Thread{
	public String state = "INITIAL";
	/**
	 * Static, so clearing it in one receiver also ends the loop of any other.
	 */
	protected static volatile boolean running; //variable to control the receive loop
	protected VideoPlayer player = null;
	protected int ssrc = -1;
	protected long timestamp = -1;
	protected int sequenceNumber = -1;
	protected int packetLength = -1;
	protected byte[] buffer = new byte[2048];
	protected DatagramPacket packet; 
	/**
	 * Ring of recently processed sequence numbers, indexed by sequence number modulo historySize.
	 */
	protected int[] sequenceHistory;
	protected int historySize;

	public RtpReceiver(){
		super();
		running=false;
		ssrc = -1;
		timestamp = -1;
		sequenceNumber = -1;
		packetLength = -1;
		historySize = 50;
		sequenceHistory = new int[historySize];
	}

	protected int getSsrc(){
		return (((buffer[8]&0x000000FF) << 24) |
				((buffer[9]&0x000000FF) << 16) |
				((buffer[10]&0x000000FF) << 8) |
				((buffer[11]&0x000000FF)));
	}
	
	/**
	 * Unsigned 16-bit value, from 0 to 65535.
	 */
	protected int getSequenceNumber(){
		return (((buffer[2]&0x000000ff) << 8) |
				(buffer[3] & 0x000000ff));
	}
	
	protected long getTimestamp(){
		return (	((buffer[4]&0x000000FF) << 24) |
				((buffer[5]&0x000000FF) << 16) |
				((buffer[6]&0x000000FF) << 8)  |
				(buffer[7]&0x000000FF));
	}
	
	protected boolean isMarker(){
		return ((buffer[1]&0x00000080) != 0);
	}
	protected void startPlayback(){
		// The flag is set before prepare and play so that packets processed afterwards do not
		// start the player again.
		if (VideoPlayer.isPlaying || state.equals("PAUSED")){
			return;
		}else {
			VideoPlayer.isPlaying = true;
		}
			
        player.prepare();
        player.play();
	}
	
	protected abstract void processPacket(byte[] pd);
	
	public void stopReceiving(){
		running = false;
		interrupt();
		VideoPlayer.isPlaying = false;
		player.stopPlayback();
	}
    
    @Override
    public void run() {
        // running set to true by an earlier call to start
    	packet = new DatagramPacket(buffer, buffer.length);
    	
	    try {
	    	if (SIPProvider.videoSocket == null || SIPProvider.videoSocket.isClosed()){
	    		stopReceiving();
	    		return;
	    	}
			SIPProvider.videoSocket.setSoTimeout(200000); //set receive timeout to 200 sec.
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	    
		buffer = new byte[2048];
	    while (running) {
	    	try {
	    		packet.setData(buffer);
	        	packet.setLength(buffer.length);
	        	if (SIPProvider.videoSocket == null || SIPProvider.videoSocket.isClosed()){
	        		running = false;
	        		return;
	        	}
	        	try{
	        		// A SocketTimeoutException is not a SocketException, so a 200-second wait with
	        		// no data reaches the outer catch and the loop keeps waiting; any other socket
	        		// error ends the loop.
	        		SIPProvider.videoSocket.receive(packet); 
	        	} catch (SocketException e){
	        		e.printStackTrace();
	        		running = false;
	        		return;
	        	}
	        	if (!running) {
                    return;
                }
	        } catch (SocketTimeoutException st) {
				st.printStackTrace();
				continue;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				break;
			}
	        
	        byte[] pd = packet.getData();
	        packetLength = packet.getLength();
	        if (packetLength == 0){
	        	continue; //skip empty packets
	        }
	        
	        timestamp = getTimestamp();
	        if (ssrc == -1){
				ssrc = getSsrc();
	        }
			int lastSequenceNumber = sequenceNumber;
			sequenceNumber = getSequenceNumber();
			Log.d("RtpReceiver", "Last Sequence No: "+lastSequenceNumber+" current Seq no: "+sequenceNumber);
			// Example: with last 10 and current 13 it logs 11 and 12. Nothing is logged for the
			// first packet, or when the number wraps or falls back.
			for (int i=lastSequenceNumber+1;i<sequenceNumber && lastSequenceNumber!=-1 ;i++){
				Log.e("RtpReceiver", "Packet Missing! Sequence No: "+i);
			}
			// Example: 120 is stored in slot 20, so a repeated 120 is skipped until 170 overwrites
			// that slot.
			if (running && sequenceHistory[sequenceNumber%historySize] != sequenceNumber){
				//skip packets whose sequence number was already processed, using the history array
				processPacket(pd);
				sequenceHistory[sequenceNumber%historySize] = sequenceNumber;
	        }
	    }
    }
    
    
    @Override
    public void start() {
        running = true;
        // run executes on this new thread, which wraps the receiver, not on the receiver's own
        // thread.
        Thread t = new Thread(this);
        t.start();
        
    }

    

    
}
