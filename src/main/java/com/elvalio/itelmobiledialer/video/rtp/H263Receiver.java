/*
 * Follows the same flow as the H.263+ receiver but with a 4-byte payload header: the payload
 * starts at byte 16, and the P bit comes from 0x40 of byte 12. Fragments collect in the buffer
 * until the marker packet, then are assembled in sequence order into one frame for the player.
 */
package com.elvalio.itelmobiledialer.video.rtp;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.PlayableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public class H263Receiver extends RtpReceiver{
	private PlayableFrame pf = null;
	private FrameFragment fragment = null;
	private int bufferSize = 400;
	private FrameFragmentBuffer fragmentBuffer = null;

	public H263Receiver(VideoPlayer player) {
		super();
	    this.player = player;
		fragmentBuffer = new FrameFragmentBuffer(bufferSize);
	}
	
	@Override
	protected void processPacket(byte[] data) {
		fragmentBuffer.setTimestamp(timestamp);
		// A shorter packet cannot hold the 12-byte RTP header plus the 4-byte payload header.
		if(packetLength < 16){
			return;
		}
    	//P bit is in byte 12, 2nd position from the left (MSB), after the F bit
		//we will check this bit to identify the mode of payload data
		int payloadMod = (data[12] & 0x40) >> 6;
		if(payloadMod == 1){
			if(!isMarker()){
				this.fragment = new FrameFragment(data, 12+4, packetLength-(12+4));
				fragment.markStart();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				return;
			} else {
				pf = new PlayableFrame(data, 12+4, packetLength-(12+4),2);
				pf.setTimestamp(timestamp);
			}
		} else {
			this.fragment = new FrameFragment(data, 12+4, packetLength-(12+4));
			// Without the marker this is a middle fragment; with it, the frame is closed and
			// assembled.
			if(!isMarker()){
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				return;
			} else {
				fragment.markEnd();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				pf = new PlayableFrame(fragmentBuffer.assemble(),2);
				pf.setTimestamp(fragmentBuffer.getTimestamp());
				fragmentBuffer.reset();
			}
		}
		if (pf != null) {
			player.addFrame(pf);
		}
		if (!VideoPlayer.isPlaying) {
            startPlayback();
		}
		
	}
}
