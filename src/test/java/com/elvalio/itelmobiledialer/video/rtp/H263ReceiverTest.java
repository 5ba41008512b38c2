/*
 * Sends hand-built RTP packets over loopback UDP to the socket the receivers read,
 * SIPProvider.videoSocket. A recording player subclass shows which frames come out, in what order,
 * and with what timestamp and codec. The H.263+ and H.263 receivers run the same scenario, with
 * payload headers of 2 and 4 bytes. The static isPlaying flag and the static socket are shared
 * across tests, so setUp and tearDown reset them.
 */
package com.elvalio.itelmobiledialer.video.rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.player.PlayableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class H263ReceiverTest {

    /** Records what the receiver gives the player and what the player renders. */
    static class RecordingPlayer extends VideoPlayer {
        /**
         * The added list records frames handed to the player. The blocking queue lets the test
         * wait for rendering on another thread. The framesAtPrepare field records how many frames
         * had arrived when prepare ran, and receiving is the thread that delivered them.
         */
        final List<PlayableFrame> added = new ArrayList<>();
        final LinkedBlockingQueue<PlayableFrame> rendered = new LinkedBlockingQueue<>();
        int framesAtPrepare = -1, prepares = 0;
        Thread receiving;

        @Override public synchronized void addFrame(PlayableFrame frame) {
            receiving = Thread.currentThread();
            added.add(frame);
            super.addFrame(frame);
        }

        @Override public synchronized void prepare() {
            framesAtPrepare = added.size();
            prepares++;
            super.prepare();
        }

        /**
         * Rendering is captured instead of drawn.
         */
        @Override protected void render(PlayableFrame frame) {
            rendered.add(frame);
        }
    }

    private DatagramSocket sender;

    @Before
    public void setUp() throws Exception {
        // The flag is static, so a previous test could leave it true.
        VideoPlayer.isPlaying = false;
        sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() {
        sender.close();
        if (SIPProvider.videoSocket != null) SIPProvider.videoSocket.close();
    }

    private void send(int seq, long ts, boolean marker, boolean p, int headerLength, String payload) throws Exception {
        byte[] body = payload.getBytes("US-ASCII");
        // The buffer holds the 12-byte RTP fixed header, then the payload header, then the body.
        byte[] b = new byte[12 + headerLength + body.length];
        // 0x80 sets RTP version 2 with no padding, extension or CSRCs.
        b[0] = (byte) 0x80;
        // The marker goes in the top bit of the second byte, and payload type 34 in the low seven
        // bits.
        b[1] = (byte) ((marker ? 0x80 : 0) | 34);
        // The sequence number is written big-endian, so 258 becomes bytes 0x01, 0x02.
        b[2] = (byte) (seq >> 8);
        b[3] = (byte) seq;
        // The timestamp is written big-endian into bytes 4 to 7. For 9000 that gives 0x00, 0x00,
        // 0x23, 0x28.
        for (int i = 0; i < 4; i++) b[4 + i] = (byte) (ts >> (24 - 8 * i));
        // This sets the low byte of the SSRC; the other SSRC bytes stay zero.
        b[11] = 7;
        // H.263+: P bit 0x04; H.263's 4-byte header: P bit 0x40, the other packets with an end-bit count of 4
        b[12] = (byte) (headerLength == 4 ? (p ? 0x40 : 0x04) : p ? 0x04 : 0);
        System.arraycopy(body, 0, b, 12 + headerLength, body.length);
        sender.send(new DatagramPacket(b, b.length, SIPProvider.videoSocket.getLocalSocketAddress()));
    }

    private static void assertFrame(RecordingPlayer player, String data, long ts, int codec) throws Exception {
        // The test waits up to 3 seconds for the receive thread to render.
        PlayableFrame f = player.rendered.poll(3, TimeUnit.SECONDS);
        assertNotNull("no frame " + data, f);
        assertEquals(data, new String(f.data, "US-ASCII"));
        assertEquals(ts, f.timestamp);
        assertEquals(codec, f.codec);
    }

    /** A short packet, fragments out of order and a duplicate, then a one-packet frame; then stop. */
    private void receiveFrames(boolean plus) throws Exception {
        // The receiver reads from this static socket, and send() addresses it.
        SIPProvider.videoSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        VideoPlayer.isPlaying = false;
        RecordingPlayer player = new RecordingPlayer();
        RtpReceiver receiver = plus ? new H263PlusReceiver(player) : new H263Receiver(player);
        // The expected codec is 0 for H.263+ and 2 for H.263.
        int h = plus ? 2 : 4, codec = plus ? 0 : 2;
        receiver.start();

        send(99, 6000, true, true, h - 1, "");  // shorter than the payload header: ignored
        // The frame at timestamp 9000 spans sequences 100 to 103 and arrives as 100, 102, 101. The
        // duplicate 101 ("XX") must not replace A2, and the marker on 103 closes the frame.
        send(100, 9000, false, true, h, "A1");
        send(102, 9000, false, false, h, "A3");
        send(101, 9000, false, false, h, "A2");
        send(101, 9000, false, false, h, "XX");
        send(103, 9000, true, false, h, "A4");
        // This is a whole frame in one packet: it has the start bit and the marker.
        send(104, 12000, true, true, h, "B");
        assertFrame(player, "A1A2A3A4", 9000, codec);
        assertFrame(player, "B", 12000, codec);
        assertTrue(VideoPlayer.isPlaying);
        // Prepare runs once, right after the first frame is added.
        assertEquals(1, player.framesAtPrepare);
        assertEquals(1, player.prepares);

        // the receive thread is done with the last frame once it waits in receive() again
        for (int i = 0; i < 300 && Arrays.stream(player.receiving.getStackTrace())
                .noneMatch(e -> e.getMethodName().equals("receive")); i++) {
            Thread.sleep(10);
        }
        // Once stopped, playing ends, a later packet is neither added nor rendered, and the added
        // count stays at two.
        receiver.stopReceiving();
        assertFalse(VideoPlayer.isPlaying);
        send(105, 15000, true, true, h, "C");
        assertNull(player.rendered.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, player.added.size());
        SIPProvider.videoSocket.close();
    }

    @Test
    public void h263PlusReceiverHandsWholeFramesInSequenceOrderUntilStopped() throws Exception {
        receiveFrames(true);
    }

    @Test
    public void h263ReceiverHandsWholeFramesInSequenceOrderUntilStopped() throws Exception {
        receiveFrames(false);
    }
}
