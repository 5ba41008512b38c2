/*
 * Runs a started H264Packetizer against loopback UDP. Frames put on its queue come out as RTP
 * packets sent from SIPProvider.videoSocket to SIPProvider.remoteVideoAddress. The test points
 * that address at its own receiver socket and reads the packets back in queue order. The static
 * fields of SIPProvider and PacketizerClock must be set before the packetizer is built, and
 * tearDown closes both sockets after the run.
 */
package com.elvalio.itelmobiledialer.video.stream.rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.PacketizerClock;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class H264PacketizerTest {

    private DatagramSocket receiver;

    @After
    public void tearDown() {
        receiver.close();
        SIPProvider.videoSocket.close();
    }

    private static EncodedFrame frame(int header, int length, long ms) {
        EncodedFrame f = new EncodedFrame();
        f.data = new byte[length];
        // Bytes i*7 make each payload byte depend on its offset, so a fragment copied from the
        // wrong place fails the array compare; byte 0 is then overwritten with the NAL header.
        for (int i = 0; i < length; i++) f.data[i] = (byte) (i * 7);
        f.data[0] = (byte) header;
        f.timestamp = ms;
        return f;
    }

    private byte[] receive() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        receiver.receive(p);
        // Trims to the datagram's length so that p.length is the packet's real size.
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    /** Checks the RTP header: marker, sequence number and 90 kHz timestamp. */
    private static void assertHeader(byte[] p, boolean marker, int seq, long ts) {
        assertEquals((byte) 0x80, p[0]);
        assertEquals((marker ? 0x80 : 0) | 99, p[1] & 0xFF);
        assertEquals(seq, ((p[2] & 0xFF) << 8) | (p[3] & 0xFF));
        // 0xFFL makes the top byte shift in long arithmetic, so a timestamp of 2^31 or more does
        // not come out negative.
        assertEquals(ts, ((p[4] & 0xFFL) << 24) | ((p[5] & 0xFF) << 16) | ((p[6] & 0xFF) << 8) | (p[7] & 0xFF));
    }

    @Test
    public void nalUnitsGoOutWholeBelowTheLimitAndAsFuAFragmentsAbove() throws Exception {
        receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // A receive with nothing sent throws after three seconds instead of hanging the test.
        receiver.setSoTimeout(3000);
        SIPProvider.videoSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        SIPProvider.remoteVideoAddress = receiver.getLocalSocketAddress();
        // a resumed packetizer keeps the saved time base
        PacketizerClock.resuming = true;
        PacketizerClock.lastTimestamp = 5000;
        LinkedBlockingQueue<EncodedFrame> queue = new LinkedBlockingQueue<>();
        H264Packetizer packetizer = new H264Packetizer(queue);
        packetizer.start();

        EncodedFrame small = frame(0x41, 1085, 6000);
        EncodedFrame idr = frame(0x65, 2500, 7000);
        EncodedFrame limit = frame(0x41, 1086, 8000);
        queue.add(small);
        queue.add(idr);
        queue.add(limit);

        byte[] p = receive();
        // Timestamps count 90 per millisecond from the resumed base: (6000 - 5000) ms * 90 =
        // 90000. The 1085-byte frame goes as one single-NAL packet with the marker set.
        assertHeader(p, true, 0, 90000);
        assertArrayEquals(small.data, Arrays.copyOfRange(p, 12, p.length));

        // 2499 bytes after the NAL header: 1086 + 1086 + 327
        int[] lengths = {1086, 1086, 327};
        int from = 1;
        for (int i = 0; i < 3; i++) {
            p = receive();
            assertHeader(p, i == 2, 1 + i, 180000);
            // FU indicator: the NRI bits of 0x65 (0x60) with type 28. The FU header sets the start
            // bit on the first fragment and the end bit on the last, with type 5 from the NAL
            // header.
            assertEquals(0x60 | 28, p[12] & 0xFF);
            assertEquals((i == 0 ? 0x80 : 0) | (i == 2 ? 0x40 : 0) | 5, p[13] & 0xFF);
            assertEquals(14 + lengths[i], p.length);
            assertArrayEquals(Arrays.copyOfRange(idr.data, from, from + lengths[i]), Arrays.copyOfRange(p, 14, p.length));
            from += lengths[i];
        }

        // exactly the limit: one FU-A packet that both starts and ends the unit
        p = receive();
        // (8000 - 5000) * 90 = 270000. At 1086 bytes the unit is fragmented, but its 1085 bytes
        // after the header fit in one fragment.
        assertHeader(p, true, 4, 270000);
        assertEquals(0x40 | 28, p[12] & 0xFF);
        assertEquals(0xC0 | 1, p[13] & 0xFF);
        assertArrayEquals(Arrays.copyOfRange(limit.data, 1, 1086), Arrays.copyOfRange(p, 14, p.length));

        packetizer.stop();
        assertEquals(5000, PacketizerClock.lastTimestamp);
        queue.add(new EncodedFrame()); // wakes the loop so it sees the stop
    }
}
