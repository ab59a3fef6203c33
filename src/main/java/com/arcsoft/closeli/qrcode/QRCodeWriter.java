package com.arcsoft.closeli.qrcode;

import com.google.zxing.WriterException;

import java.util.Map;

/**
 * Writes QR codes; the encoding is done by com.google.zxing.
 */
public final class QRCodeWriter implements Writer {

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {
    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }
    try {
      return new BitMatrix(new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
          com.google.zxing.BarcodeFormat.QR_CODE, width, height));
    } catch (WriterException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
