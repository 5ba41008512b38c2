/*
 * Collects appended text as UTF-8 bytes in an array that grows on demand, and decodes only the
 * filled part back to a string.
 */
package com.elvalio.itelmobiledialer.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growing byte buffer that text is appended to; toString() reads it back as UTF-8.
 */
public class ByteArray {
    private byte[] bytes;
    private int length = 0;

    public ByteArray(int capacity) {
        bytes = new byte[capacity];
    }

    public ByteArray append(String text) {
        byte[] add = text.getBytes(StandardCharsets.UTF_8);
        if (length + add.length > bytes.length) {
            // Grows to double the size or to the exact need, whichever is larger: capacity 4
            // holding 3 bytes plus "é!" (3 bytes) becomes 8, and capacity 0 grows straight to the
            // need.
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, length + add.length));
        }
        System.arraycopy(add, 0, bytes, length, add.length);
        length += add.length;
        return this;
    }

    public ByteArray append(int value) {
        return append(Integer.toString(value));
    }

    @Override
    public String toString() {
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }
}
