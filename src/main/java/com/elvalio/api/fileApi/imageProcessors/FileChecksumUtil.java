/*
 * Loads a file fully into memory and computes a 32-bit Fletcher-style checksum over byte arrays.
 * The two methods are independent, so the checksum can be taken over readFileBytes output or any
 * other buffer.
 */
package com.elvalio.api.fileApi.imageProcessors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class FileChecksumUtil {

    /**
     * Loads the whole file into memory; the stream is closed even if a read fails.
     */
    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        InputStream inputStream;

        inputStream = new FileInputStream(file);

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }

        return byteBuffer.toByteArray();
    }


    // Fletcher-32 style checksum over big-endian 16-bit words
    public static long checksum(byte[] bytes){

        int count = 0;
        long sum1 = 0xffff, sum2 = 0xffff;

        /* If the length is odd it will create a buffer padded with one zero byte */
        if(bytes.length%2 == 1) {
            // Padding with a zero byte lets the loop read whole 16-bit words.
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length+1);
            buffer.put(bytes);
            buffer.put((byte) 0);
            bytes = buffer.array();
        }

        int datalen = bytes.length/2;


        while (datalen > 0){

            // The sums are folded after each block of at most 359 words.
            int blocklen = (datalen>359)?359:datalen;

            datalen = datalen - blocklen;

            do {

                // Two bytes form one big-endian word, e.g. {0x01,0x02} gives 0x0102.
                sum1 = sum1 + ((int) (bytes[count] & 0xFF) << 8 | (int) (bytes[count + 1] & 0xFF));


                sum2 = sum2 + sum1;
                count += 2;

            } while (--blocklen > 0);

            sum1 = (sum1 & 0xFFFF) + (sum1 >> 16);
            sum2 = (sum2 & 0xFFFF) + (sum2 >> 16);
        }

        // For {0x01,0x02}: sum1 = 0x10101 and sum2 = 0x20100 fold to 0x0102 each, giving
        // 0x01020102; empty input gives 0xFFFFFFFF.
        sum1 = (sum1 & 0xFFFF) + (sum1 >> 16);
        sum2 = (sum2 & 0xFFFF) + (sum2 >> 16);

        return sum1 | sum2 << 16;

    }
}
