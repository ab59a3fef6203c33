package com.arcsoft.closeli.qrcode;

/**
 * Hints a writer may be given; none are defined, so the encoder's defaults apply.
 */
public enum EncodeHintType {
}
