package com.arcsoft.closeli.qrcode;

import java.util.Map;

/**
 * Encodes text into a barcode of the given size.
 */
public interface Writer {

  BitMatrix encode(String contents,
                   BarcodeFormat format,
                   int width,
                   int height,
                   Map<EncodeHintType,?> hints);
}
