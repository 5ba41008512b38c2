/*
 * Keeps a 1120-byte buffer whose first 12 bytes are an RTP header. Callers update that header
 * field by field, then send the buffer as a datagram to SIPProvider.remoteVideoAddress through
 * SIPProvider.videoSocket. Header fields stay in the buffer between packets, and only the marker
 * bit is cleared after each send.
 */
package com.elvalio.itelmobiledialer.video.stream.rtp;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Random;

public class RtpSocket {

    private String tag = "RTPSocket";

    private DatagramSocket socket;
    private byte[] buffer;
    private byte payloadType;

    /**
     * advanceSequence writes the current value before incrementing, so the first packet carries 0;
     * the short wraps, but its two low bytes still step from 0xFFFF to 0x0000.
     */
    private short sequenceNumber;
    int timestamp;
    private int ssrc;
    private final byte[] tagBytes = {'e', 'o', 'p'};

    public RtpSocket() throws SocketException {

        buffer = new byte[1120];
        socket = new DatagramSocket();
        sequenceNumber = 0;
        // 0x80 means RTP version 2, no padding, no extension and no CSRC entries.
        buffer[0] = (byte) Integer.parseInt("10000000", 2);
        buffer[1] = (byte) Integer.parseInt("00000000", 2);
        setPayloadType((byte) 99);
        Random random = new Random();
        ssrc = random.nextInt();
        writeSsrc();
    }

    /**
     * Writes the random SSRC big-endian into header bytes 8 to 11.
     */
    private void writeSsrc() {
        buffer[8] = (byte) ((ssrc >> 24) & 0xFF);
        buffer[9] = (byte) ((ssrc >> 16) & 0xFF);
        buffer[10] = (byte) ((ssrc >> 8) & 0xFF);
        buffer[11] = (byte) (ssrc & 0xFF);
    }

    public void setPayloadType(final byte pt) {

        this.payloadType = pt;

        buffer[1] |= (pt & 0x7F);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setMarker() {

        buffer[1] |= Integer.parseInt("10000000", 2);
    }

    public void advanceSequence() {

        buffer[2] = (byte) ((sequenceNumber >> 8) & 0xFF);
        buffer[3] = (byte) (sequenceNumber & 0xFF);
        sequenceNumber++;
    }

    /**
     * Keeps only the low 32 bits, so the RTP timestamp wraps modulo 2^32, and writes them
     * big-endian into bytes 4 to 7.
     */
    public void setTimestamp(long timestamp) {

        this.timestamp = (int) (timestamp & 0xFFFFFFFFL);
        buffer[4] = (byte) ((this.timestamp >> 24) & 0xFF);
        buffer[5] = (byte) ((this.timestamp >> 16) & 0xFF);
        buffer[6] = (byte) ((this.timestamp >> 8) & 0xFF);
        buffer[7] = (byte) ((this.timestamp) & 0xFF);
    }


    /**
     * The packet is skipped when the video socket is null or closed, and send errors are only
     * printed; in every case the marker is cleared afterwards.
     */
    public void sendPacket(int length) {

        DatagramPacket sendPacket = new DatagramPacket(buffer, length);
        sendPacket.setSocketAddress(SIPProvider.remoteVideoAddress);
        try {
            if (SIPProvider.videoSocket != null && !SIPProvider.videoSocket.isClosed()) {
                SIPProvider.videoSocket.send(sendPacket);
                Log.d(tag, "LocalVideoSocket: " + SIPProvider.videoSocket.getLocalSocketAddress());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // clear the marker bit for the next packet
        buffer[1] &= 127;
    }

    public void close() {
        socket.close();
    }
}
