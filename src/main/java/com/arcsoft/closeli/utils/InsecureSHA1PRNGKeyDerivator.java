package com.arcsoft.closeli.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives AES keys from a password and encrypts with them for EncryptUtils. Both derivations are
 * deterministic, so the same password always gives the same key and stored entries can be found
 * again. The insecure one is the legacy scheme, a plain SHA-1 of the password, kept to read data
 * written with it; the secure one is PBKDF2.
 */
public final class InsecureSHA1PRNGKeyDerivator {
    private static final byte[] SALT = "CloseliSdkPreferences".getBytes(StandardCharsets.UTF_8);
    private static final int ITERATIONS = 1000;

    private InsecureSHA1PRNGKeyDerivator() {
    }

    public static SecretKey deriveKeySecurely(String password, int keySizeInBytes) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT, ITERATIONS, keySizeInBytes * 8);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SecretKey deriveKeyInsecurely(String password, int keySizeInBytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, keySizeInBytes), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data. The secure form uses CBC with an IV taken from the key,
     * the insecure form ECB; both give the same output for the same input.
     */
    public static byte[] encryptData(String data, SecretKey key, boolean secure) {
        return crypt(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key, secure);
    }

    /**
     * Decrypts the Base64 text that encryptData's output was stored as.
     */
    public static byte[] decryptData(String data, SecretKey key, boolean secure) {
        return crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), key, secure);
    }

    private static byte[] crypt(int mode, byte[] input, SecretKey key, boolean secure) {
        try {
            Cipher cipher;
            if (secure) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] iv = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getEncoded()), 16);
                cipher.init(mode, key, new IvParameterSpec(iv));
            } else {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(mode, key);
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
