/*
 * Turns received H.263+ RTP packets into frames for the video player. Each payload after the
 * 12-byte RTP header and the 2-byte payload header becomes either a whole frame or a fragment held
 * in the buffer until the marker packet arrives. The buffer is then assembled in sequence order
 * and handed to the player, and playback starts with the first frame.
 */
package com.elvalio.itelmobiledialer.video.rtp;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.PlayableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public class H263PlusReceiver extends RtpReceiver{
	private PlayableFrame pf = null;
	private FrameFragment fragment = null;
	private int bufferSize = 400;
	private FrameFragmentBuffer fragmentBuffer = null;
	
	public H263PlusReceiver(VideoPlayer player) {
		super();
	    this.player = player;
		fragmentBuffer = new FrameFragmentBuffer(bufferSize);
	}
	
	@Override
	protected void processPacket(byte[] data) {
		Log.d("ProcessData", "H263+");
		// This runs on every packet, so an assembled frame takes the marker packet's timestamp.
		fragmentBuffer.setTimestamp(timestamp);
		if(packetLength < 14){
			return;
		}
    	//P bit is in byte 12, 3rd position from the right (LSB)
		//we will check this bit to identify the mode of payload data
		int payloadMod = (data[12] & 0x04) >> 2;
		// With P set and no marker, the packet is a frame's first fragment; with P set and the
		// marker, it holds a whole frame.
		if(payloadMod == 1){
			if(!isMarker()){
				this.fragment = new FrameFragment(data, (12+2), packetLength-(12+2));
				fragment.markStart();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				return;
			} else {
				pf = new PlayableFrame(data, 12+2, packetLength-(12+2), 0);
				pf.setTimestamp(timestamp);
			}
		} else {
			this.fragment = new FrameFragment(data, (12+2), packetLength-(12+2));
			if(!isMarker()){
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				return;
			} else {
				fragment.markEnd();
				fragmentBuffer.addFragment(fragment, sequenceNumber);
				pf = new PlayableFrame(fragmentBuffer.assemble(),0);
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
