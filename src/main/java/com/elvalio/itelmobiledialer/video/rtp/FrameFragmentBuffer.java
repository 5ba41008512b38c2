package com.elvalio.itelmobiledialer.video.rtp;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;

/**
 * Collects the RTP fragments of one encoded frame, kept in sequence-number order, until the start
 * and end fragments have both arrived.
 */
public class FrameFragmentBuffer {
	private int capacity = -1;
	private FrameFragment[] fragments; //array containing the fragmented frames
	private int[] seqNos; //sequence numbers of the buffered fragments. only first few entries are used.
	private boolean hasStart = false, hasEnd = false;
	/* hasStart will be set to true
	 * if the frame has a start bit */
	private int totalSize=0;
	private int size=0;
	private long timestamp=-1;
	
	public FrameFragmentBuffer(int maxFrameSize){
		capacity = maxFrameSize;
		fragments = new FrameFragment[capacity];
		seqNos = new int[capacity];
	}
	
	//simple bubble sort for sorting by sequence
	private static void swap(Object[] a, int i1, int i2){
		Object tmp = a[i1];
		a[i1] = a[i2];
		a[i2] = tmp;
	}
	private void sortBySequence(){
		// Insertion step: only the newest entry can be out of place, so it is moved left until its
		// neighbour's sequence number is not larger, counted across the 16-bit wrap (65535 comes before 0).
		for (int i=size-1;i>0;i--){
			if ((short) (seqNos[i] - seqNos[i-1]) >= 0){
				break;
			} else {
				swap(fragments,i-1,i);
				// Three XORs swap the two sequence numbers so they stay paired with the swapped
				// fragments.
				seqNos[i-1] ^= seqNos[i];
				seqNos[i] ^= seqNos[i-1];
				seqNos[i-1] ^= seqNos[i];
			}

		}
	}

	
	public long getTimestamp(){
		return timestamp;
	}
	
	//first and last fragments are present
	public boolean isComplete(){
		return (hasStart && hasEnd);
	}
	
	//empty fragments of the current frame
	public void reset(){
		Log.d("FrameFragmentBuffer", "resetting frameFragment buffer");
		totalSize = size = 0;
		hasStart = hasEnd = false;
	}
	
	public void addFragment(FrameFragment f, int seq){
		// Adding a fragment to a full buffer clears the whole frame first, so the new fragment
		// starts a fresh frame.
		if (size >= capacity){
			//frame has more fragments than the buffer holds, drop what was collected
			reset();
		}
		totalSize += f.getLength();
		fragments[size] = f;
		seqNos[size] = seq;
		size += 1;
		if(f.isStart()){
			hasStart = true;
		} else if(f.isEnd()){
			hasEnd = true;
		}
		sortBySequence();
	}
	
	
	public byte[] assemble(){
		byte[] complete = new byte[totalSize];
		int offset = 0;
		for (int i=0;i<size;i++){
			byte[] frag = fragments[i].getData();
			// Copies each fragment's full getData() array, so the result fits only if totalSize
			// equals the sum of those lengths.
			System.arraycopy(frag, 0, complete, offset, frag.length);
			offset += frag.length;
		}
		// The timestamp is kept so callers can read it after assembling.
		reset();
		return complete;
	}


	public void setTimestamp(long ts) {
		timestamp = ts;
	}
	
	
}
