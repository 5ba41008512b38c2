package com.elvalio.itelmobiledialer.video.rtp;

import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

/**
 * Holds the NAL units of one frame ordered by RTP sequence number.
 */
public class NalUnitBuffer {
	private int capacity = -1;
	private NalUnit[] fragments; //array containing the buffered NAL units
	private int[] seqNos; //sequence numbers of the buffered units. only first few entries are used.
	private int size=0;
	private long timestamp=-1;
	private boolean ready = false; //whether the nal unit buffer can be popped
	
	public NalUnitBuffer(int maxFrameSize){
		capacity = maxFrameSize;
		fragments = new NalUnit[capacity];
		seqNos = new int[capacity];
	}
	
	//simple bubble sort for sorting by sequence
	private static void swap(Object[] a, int i1, int i2){
		Object tmp = a[i1];
		a[i1] = a[i2];
		a[i2] = tmp;
	}
	private void sortBySequence(){
		// Only the newly added last unit can be out of order, so one backward pass is enough. Order is
		// counted across the 16-bit wrap (65535 comes before 0).
		for (int i=size-1;i>0;i--){
			if ((short) (seqNos[i] - seqNos[i-1]) >= 0){
				break;
			} else {
				swap(fragments,i-1,i);
				seqNos[i-1] ^= seqNos[i];
				seqNos[i] ^= seqNos[i-1];
				seqNos[i-1] ^= seqNos[i];
			}
		}
	}

	
	
	public boolean isContiguous(){
		// True only when the sequence numbers rise by exactly one with no gaps (65535 is followed by
		// 0); an empty or single-unit buffer counts as contiguous.
		for(int i=1;i<size;i++){
			if (seqNos[i]!=((seqNos[i-1]+1) & 0xFFFF)){
				return false;
			}
	
		}
		return true;
	}
	public boolean isReady(){
		return ready;
	}
	public void markReady(){
		ready = true;
	}
	//empty units of the current frame
	public void clear(){
		size = 0;
		ready = false;
	}
	
	public void addUnit(NalUnit f, int seq){
		// Units beyond capacity are silently dropped, not reset as in FrameFragmentBuffer.
		if (size >= capacity){
			return;
		}
		fragments[size] = f;
		seqNos[size] = seq;
		size += 1;
		sortBySequence();
	}


	public void setTimestamp(long ts) {
		timestamp = ts;
	}


	public NalUnit[] copyUnits() {
		// The returned array has exactly size entries in sequence order.
		NalUnit[] arr = new NalUnit[size];
		System.arraycopy(fragments, 0, arr, 0, size);
		return arr;
	}
	
}
