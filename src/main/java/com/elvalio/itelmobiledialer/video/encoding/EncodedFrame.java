package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One encoded frame (an H.264 NAL unit) waiting in the packetizer's queue.
 */
public class EncodedFrame {
    /**
     * This is the encoder's own array and is not copied, so the encoder must not refill it while
     * the frame waits in the queue.
     */
    public byte[] data;
    /** Capture time in milliseconds. */
    public long timestamp;
    /** Made by the FFmpeg encoder: sent whole, with its own marker flag. */
    public boolean isFfmpeg;
    public boolean isMarked;
}
