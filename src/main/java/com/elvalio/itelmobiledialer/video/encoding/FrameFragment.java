package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One received fragment of an encoded frame: a copy of its payload bytes and whether it starts or
 * ends the frame.
 */
public class FrameFragment {
    private final byte[] data;
    /**
     * Both flags start false and can both be set on the same fragment.
     */
    private boolean start = false, end = false;

    /**
     * The payload is copied, so the caller may reuse source at once. The range offset to
     * offset+length must lie inside source.
     */
    public FrameFragment(byte[] source, int offset, int length) {
        data = new byte[length];
        System.arraycopy(source, offset, data, 0, length);
    }

    public void markStart() {
        start = true;
    }

    public void markEnd() {
        end = true;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isEnd() {
        return end;
    }

    public int getLength() {
        return data.length;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getData() {
        return data;
    }
}
