package com.elvalio.itelmobiledialer.util;

/**
 * The packetizer's RTP time base, kept across a stop so a resumed packetizer continues it.
 */
public class PacketizerClock {
    public static boolean resuming = false;
    /** Base time in ms of the last packetizer run; -1 before any. */
    public static long lastTimestamp = -1;
}
