/*
 * Holds each QR error correction level together with its two-bit format code.
 */
package com.arcsoft.closeli.qrcode;

/**
 * This enum encapsulates the four error correction levels
 * defined by the QR code standard.
 */
enum ErrorCorrectionLevel {
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

  /**
   * Indexed by those codes, so forBits[level.getBits()] is level; e.g. index 2 gives H.
   */
  private static final ErrorCorrectionLevel[] forBits = {M, L, H, Q};

}
