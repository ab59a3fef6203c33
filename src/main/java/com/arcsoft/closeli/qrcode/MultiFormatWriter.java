/*
 * Dispatches barcode encoding by format. Only QR_CODE is handled, through a new QRCodeWriter on
 * each call, and every other format throws IllegalArgumentException.
 */
package com.arcsoft.closeli.qrcode;

import java.util.Map;

public final class MultiFormatWriter implements Writer {

  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    // This overload passes null for hints.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {   
    switch (format) {
      case QR_CODE:
    	  QRCodeWriter writer = new QRCodeWriter();
        return writer.encode(contents, format, width, height, hints);
      default:
        throw new IllegalArgumentException("No encoder available for format " + format);
    }
  }

}
