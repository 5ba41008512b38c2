package com.elvalio.itelmobiledialer.video.player;

/**
 * A whole received frame ready for the player: its bytes, the codec they are in and its RTP
 * timestamp.
 */
public class PlayableFrame {
    public final byte[] data;
    public final int codec;
    /**
     * Stays -1 until setTimestamp is called.
     */
    public long timestamp = -1;

    /**
     * The bytes are copied, so the receive buffer in source can be reused right after this call.
     */
    public PlayableFrame(byte[] source, int offset, int length, int codec) {
        data = new byte[length];
        System.arraycopy(source, offset, data, 0, length);
        this.codec = codec;
    }

    /**
     * Copies the whole array.
     */
    public PlayableFrame(byte[] data, int codec) {
        this(data, 0, data.length, codec);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
