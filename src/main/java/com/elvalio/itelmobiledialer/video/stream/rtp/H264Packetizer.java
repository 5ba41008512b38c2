/*
 * Turns encoded H.264 frames from a shared queue into RTP packets on their own thread. run fixes
 * the timestamp base, then handles each frame in one of two ways. Frames flagged as FFmpeg are
 * sent as they are, with the marker taken from the frame. Other frames get the parameter sets
 * resent before IDR frames and are sent whole or split into FU-A fragments. Every send path writes
 * the payload into packetBuffer, the RtpSocket's own buffer, after the 12-byte header, then sets
 * the timestamp, sequence and marker there before sending.
 */
package com.elvalio.itelmobiledialer.video.stream.rtp;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.PacketizerClock;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public class H264Packetizer extends VideoPacketizer {

    private final String tag = "H264Packetizer";

    /**
     * Length of the current frame, set in run and read by the send methods, so it must be updated
     * for a frame before any of them is called.
     */
    private int naluLength;

    /**
     * Parameter sets kept with the 4-byte start code in front, which sendSpsPps strips; while
     * either is null, no parameter sets are sent.
     */
    private byte[] spsBytes = null;
    private byte[] ppsBytes = null;

    private byte[] startCode = {0x00, 0x00, 0x00, 0x01};

    private int maxPayloadSize;

    public H264Packetizer(final BlockingQueue<EncodedFrame> frameQueue) throws SocketException {

        super(frameQueue);

        // Leaves room for the 12-byte RTP header plus the FU indicator and FU header, so 1100 - 12
        // - 2 = 1086 bytes of NAL data fit in each packet.
        maxPayloadSize = maxPacketSize - headerSize - 2;
    }

    @Override
    public synchronized void run() {

        try {
            // When resuming, reuse the base saved by stop so RTP timestamps carry on from the
            // earlier stream instead of restarting near zero.
            if (PacketizerClock.resuming && PacketizerClock.lastTimestamp != -1) {
                Log.i(tag, "resuming packetizer with old timetamp");
                startTime = PacketizerClock.lastTimestamp;
                PacketizerClock.resuming = false;
            } else {
                Log.i(tag, "starting packetizer with new timetamp");
                startTime = System.currentTimeMillis();
                PacketizerClock.lastTimestamp = startTime;
            }

            running = true;

            while (running) {

                // Blocks until a frame arrives; an interrupt from stop throws here, and the catch
                // below ends the thread.
                EncodedFrame encodedFrame = frameQueue.take();

                if (encodedFrame.data == null) continue;

                naluLength = encodedFrame.data.length;

                if (naluLength < 0) {
                    return;
                }

                if (encodedFrame.isFfmpeg) {
                    Log.i("FFMPEG_ENCODER", "sending frame type: " + (encodedFrame.data[0] & 0x1f) + " isPacketMarked: " + encodedFrame.isMarked);
                    sendFfmpegNalu(encodedFrame.data, encodedFrame.timestamp, encodedFrame.isMarked);
                } else {
                    // The low five bits of the NAL header give the unit type, and type 5 is an IDR
                    // slice.
                    int naluType = encodedFrame.data[0] & 0x1F;
                    // IDR frame: resend SPS/PPS first
                    if (naluType == 5) {
                        sendSpsPps(encodedFrame.timestamp);
                    }

                    // The test is strictly less than 1086, so a 1085-byte unit goes in one packet
                    // and a 1086-byte unit is fragmented.
                    if (naluLength < maxPayloadSize) {
                            sendSingleNalu(encodedFrame.data, encodedFrame.timestamp);
                        } else {
                            sendFragmentedNalu(encodedFrame.data, encodedFrame.timestamp);
                        }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendSingleNalu(byte[] frame, long timestamp) {
        Log.d(tag, "Sending single NALU " + String.format("%02X ", frame[0]) + " length: " + frame.length);
        System.arraycopy(frame, 0, packetBuffer, headerSize, naluLength);
        rtpSocket.setMarker();
        // Converts the millisecond offset from startTime to the 90 kHz video clock, so a frame 40
        // ms after start gets timestamp 3600.
        rtpSocket.setTimestamp((timestamp - startTime) * 90);
        rtpSocket.advanceSequence();
        rtpSocket.sendPacket(headerSize + naluLength);
    }

    private void sendFragmentedNalu(byte[] frame, long timestamp) {

        Log.d(tag, "Sending single FragmentedNALU " + String.format("%02X ", frame[0]) + " length: " + frame.length);

        byte naluHeader = frame[0];
        // The original header byte is not copied, since the receiver rebuilds it from the FU
        // indicator and FU header, so only the remaining bytes are split.
        int naluTotalLen = naluLength - 1;
        // Ceiling division: a 3000-byte unit leaves 2999 bytes, and (2999 + 1085) / 1086 = 3
        // packets of 1086, 1086 and 827 bytes.
        int numOfPacket = (naluTotalLen + maxPayloadSize - 1) / maxPayloadSize;

        // Set once because sendPacket only clears the marker, so every fragment keeps the same
        // timestamp.
        rtpSocket.setTimestamp((timestamp - startTime) * 90);
        // FU indicator (type 28 = FU-A)
        packetBuffer[headerSize] = (byte) ((naluHeader & 0xE0) | 28);

        for (int i = 0; i < numOfPacket; i++) {
            int len = naluTotalLen - maxPayloadSize * i > maxPayloadSize ? maxPayloadSize : naluTotalLen - maxPayloadSize * i;

            // FU header: start bit, end bit, original NALU type
            packetBuffer[headerSize + 1] = (byte) (((i == 0 ? 1 : 0) << 7) | ((i == numOfPacket - 1 ? 1 : 0) << 6) | (naluHeader & 31));
            // Fragment i starts at byte 1 + 1086 * i of the frame, after the original header.
            System.arraycopy(frame, 1 + maxPayloadSize * i, packetBuffer, headerSize + 2, len);

            // Only the last fragment carries the marker, telling the receiver the unit is
            // complete.
            if (i == numOfPacket - 1) {
                rtpSocket.setMarker();
            }
            rtpSocket.advanceSequence();
            rtpSocket.sendPacket(headerSize + 2 + len);
        }
    }

    /**
     * Sends the frame in one packet, but unlike sendSingleNalu the marker follows the frame's
     * isMarked flag instead of being set for every packet.
     */
    private void sendFfmpegNalu(byte[] frame, long timestamp, boolean isFfmpegNaluMarked) {
        Log.d(tag, "Sending single FFMPEGSingleNALU " + String.format("%02X ", frame[0]) + " length: " + frame.length);
        System.arraycopy(frame, 0, packetBuffer, headerSize, naluLength);

        if (isFfmpegNaluMarked) {
            rtpSocket.setMarker();
        }
        rtpSocket.setTimestamp((timestamp - startTime) * 90);
        rtpSocket.advanceSequence();
        rtpSocket.sendPacket(headerSize + naluLength);
    }

    /**
     * Sends SPS then PPS as two unmarked packets with the IDR frame's timestamp, each without its
     * start code.
     */
    private void sendSpsPps(long timestamp) {
        if (this.spsBytes != null && this.ppsBytes != null) {

            rtpSocket.setTimestamp((timestamp - startTime) * 90);
            System.arraycopy(this.spsBytes, startCode.length, packetBuffer, headerSize, this.spsBytes.length - startCode.length);
            rtpSocket.advanceSequence();
            rtpSocket.sendPacket(headerSize + this.spsBytes.length - startCode.length);
            System.arraycopy(this.ppsBytes, startCode.length, packetBuffer, headerSize, this.ppsBytes.length - startCode.length);
            rtpSocket.advanceSequence();
            rtpSocket.sendPacket(headerSize + this.ppsBytes.length - startCode.length);
            Log.d(tag, "SPS-PPS sending SPS: " + String.format("%02X ", this.spsBytes[0]) + " PPS: " + String.format("%02X ", this.ppsBytes[0]));
        }
    }

}
