/*
 * Exercises two reordering buffers keyed by sequence number. FrameFragmentBuffer joins fragment
 * bytes in sequence order once both start and end fragments are held. NalUnitBuffer keeps units
 * sorted and stops at its capacity.
 */
package com.elvalio.itelmobiledialer.video.rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentBuffersTest {

    private static FrameFragment fragment(int... bytes) {
        // The packet has one spare byte on each side, and the fragment uses offset 1, so the
        // buffer must copy from the offset and not from index 0.
        byte[] packet = new byte[bytes.length + 2];
        for (int i = 0; i < bytes.length; i++) packet[i + 1] = (byte) bytes[i];
        return new FrameFragment(packet, 1, bytes.length);
    }

    @Test
    public void frameFragmentsAreJoinedInSequenceOrderOnceStartAndEndArrived() {
        FrameFragmentBuffer buffer = new FrameFragmentBuffer(3);
        buffer.setTimestamp(77);
        buffer.addFragment(fragment(3, 4), 11);
        FrameFragment end = fragment(5);
        end.markEnd();
        buffer.addFragment(end, 12);
        // The end has arrived but the start has not, so the frame is still incomplete.
        assertFalse(buffer.isComplete());
        FrameFragment start = fragment(1, 2);
        start.markStart();
        buffer.addFragment(start, 10);
        assertTrue(buffer.isComplete());
        // Fragments arriving as 11, 12, 10 are joined as 10, 11, 12. Assembling empties the buffer
        // but keeps the timestamp.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, buffer.assemble());
        assertFalse(buffer.isComplete());
        assertEquals(77, buffer.getTimestamp());

        // a fragment beyond capacity drops the collected ones and starts the frame anew
        buffer.addFragment(start, 20);
        buffer.addFragment(fragment(6), 21);
        buffer.addFragment(fragment(7), 22);
        // Sequence 23 is the fourth fragment for capacity 3, so 20 to 22 are dropped. Only 8 and 9
        // remain, with no start, yet assemble still returns them.
        buffer.addFragment(fragment(8, 9), 23);
        assertFalse(buffer.isComplete());
        assertArrayEquals(new byte[]{8, 9}, buffer.assemble());
    }

    @Test
    public void nalUnitsAreKeptInSequenceOrderUpToCapacity() {
        NalUnitBuffer buffer = new NalUnitBuffer(3);
        NalUnit u4 = new NalUnit(), u5 = new NalUnit(), u6 = new NalUnit(), u7 = new NalUnit();
        buffer.addUnit(u6, 6);
        buffer.addUnit(u4, 4);
        // Units come back sorted 4, 6. The gap at 5 makes them non-contiguous.
        assertArrayEquals(new NalUnit[]{u4, u6}, buffer.copyUnits());
        assertFalse(buffer.isContiguous());
        buffer.addUnit(u5, 5);
        assertTrue(buffer.isContiguous());
        buffer.addUnit(u7, 7);
        // Unit 7 exceeds capacity and is ignored, so the three lowest units stay.
        assertArrayEquals(new NalUnit[]{u4, u5, u6}, buffer.copyUnits());

        assertFalse(buffer.isReady());
        buffer.markReady();
        assertTrue(buffer.isReady());
        // Clearing resets the ready flag as well as the units.
        buffer.clear();
        assertFalse(buffer.isReady());
        assertEquals(0, buffer.copyUnits().length);
    }
}
