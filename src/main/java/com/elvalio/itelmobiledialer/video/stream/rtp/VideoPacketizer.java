/*
 * Base for packetizers that run on their own thread: start creates and starts the thread, and stop
 * ends it. Subclasses take frames from frameQueue and write payloads into packetBuffer, which is
 * the same array as the RtpSocket header buffer.
 */
package com.elvalio.itelmobiledialer.video.stream.rtp;

import com.elvalio.itelmobiledialer.util.PacketizerClock;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public abstract class VideoPacketizer implements Runnable {

    private final String TAG = "VideoPacketizer";
    protected int headerSize = 12;
    protected RtpSocket rtpSocket;
    protected int maxPacketSize = 1100;
    protected byte[] packetBuffer;
    protected long startTime;
    protected BlockingQueue<EncodedFrame> frameQueue;
    /**
     * Volatile so the run loop sees the false written by stop on another thread.
     */
    protected volatile boolean running;
    private Thread thread;

    public VideoPacketizer(final BlockingQueue<EncodedFrame> frameQueue) throws SocketException {

        rtpSocket = new RtpSocket();
        this.frameQueue = frameQueue;
        packetBuffer = rtpSocket.getBuffer();
    }

    public void start() {
        (thread = new Thread(this)).start();
    }

    public void stop() {
        // Saving startTime lets the next run reuse it when PacketizerClock.resuming is set.
        PacketizerClock.lastTimestamp = startTime;
        running = false;
        rtpSocket.close();
        // Wakes the thread if it waits in frameQueue.take() for a frame that will not come.
        if (thread != null) thread.interrupt();
    }

}
