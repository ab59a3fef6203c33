package com.arcsoft.closeli.qrcode;

import com.arcsoft.closeli.utils.EncryptUtils;

/**
 * Encrypts the text a QR code carries, reversibly, with the SDK's EncryptUtils.
 */
final class QRCodeTextEncryptor {

  private QRCodeTextEncryptor() {
  }

  public static String encrypt(String text) {
    return EncryptUtils.encrypt(text);
  }
}
