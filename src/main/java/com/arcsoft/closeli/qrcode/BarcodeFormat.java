package com.arcsoft.closeli.qrcode;

/**
 * The barcode formats this package writes.
 */
public enum BarcodeFormat {
  QR_CODE
}
