package com.elvalio.itelmobiledialer.video.encoding;

/**
 * One H.264 NAL unit of a received frame, as NalUnitBuffer holds it.
 */
public class NalUnit {
}
