/*
 * Encrypts and decrypts strings with keys derived from one fixed password through
 * InsecureSHA1PRNGKeyDerivator, Base64-encoding the encrypted output. It also migrates
 * SharedPreferences files, decrypting each stored key and value with the deriveKeyInsecurely key
 * and writing them back through encrypt. Hex and MAC-string helpers convert between text and
 * bytes.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

/**
 * Encrypt the SharedPreferences file in the /shared_prefs dir, which is used to store some key-values
 */
public class EncryptUtils {

    /**
     * Every key in this class is derived from this one constant, with a length argument of 16.
     */
    private static final String DECRYPT_PASSWORD = "YOUR_MASTER_PASSWORD";

    public static String encrypt(String src)
    {
        if (src == null) {
            return null;
        }
        return encryptWithSecureKey(src);
    }

    public static String decrypt(String src)
    {
        if (src == null) {
            return null;
        }
        return decryptWithSecureKey(src);
    }

    public static String decryptWithSecureKey(String src)
    {
        // The key is rebuilt on every call, before the null check.
        SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveKeySecurely(DECRYPT_PASSWORD, 16);
        if (src == null) {
            return null;
        }
        byte[] src_byte = InsecureSHA1PRNGKeyDerivator.decryptData(src, key, true);
        // The bytes become a String in the platform default charset.
        return new String(src_byte);
    }

    public static String encryptWithSecureKey(String src)
    {
        SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveKeySecurely(DECRYPT_PASSWORD, 16);
        if (src == null) {
            return null;
        }
        byte[] dest_byte = InsecureSHA1PRNGKeyDerivator.encryptData(src, key, true);
        // Base64.DEFAULT wraps long output into lines and ends it with a newline.
        return Base64.encodeToString(dest_byte, Base64.DEFAULT);
    }

    public static String decryptWithInsecureKey(String src)
    {
        if (src == null) {
            return null;
        }
        // Differs from decryptWithSecureKey only in the key derivation and the false flag passed
        // to decryptData.
        SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveKeyInsecurely(DECRYPT_PASSWORD, 16);

        byte[] src_byte = InsecureSHA1PRNGKeyDerivator.decryptData(src, key, false);
        return new String(src_byte);
    }

    public static void initSharedPreferencesWithSecureKey(Context context)
    {
        // re-encrypt every stored key and value with the secure key
        List<String> shared_prefs_names = getSharedPreferencesNames(context.getPackageName());
        if (shared_prefs_names == null) {
            return;
        }
        for (String name : shared_prefs_names) {
            SharedPreferences preference = context.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            Map<String, ?> map = preference.getAll();

            // Each entry is decrypted with the old key, removed under its old name and written
            // under its encrypt()-ed name. apply runs once per entry, so if a later entry fails,
            // the earlier ones are already saved.
            for(String key: map.keySet()){
                String newKey = EncryptUtils.decryptWithInsecureKey(key);
                String wrongValue = preference.getString(key, "");
                String newValue = EncryptUtils.decryptWithInsecureKey(wrongValue);
                editor.remove(key).putString(EncryptUtils.encrypt(newKey), EncryptUtils.encrypt(newValue)).apply();
            }
        }
    }

    /**
     * Get all the shared_prefs filenames
     */
    public static List<String> getSharedPreferencesNames(String package_name) {
        List<String> names = new ArrayList<String>();
        String folder_path = "/data/data/" + package_name + "/shared_prefs";
        try {
            File folder = new File(folder_path);
            if (!folder.exists() || !folder.isDirectory()) {
                Log.d("EncryptUtils", "the shared_prefs is empty, don't need initing SharedPreferences");
                // Null, not an empty list, signals a missing folder, and
                // initSharedPreferencesWithSecureKey checks for it.
                return null;
            }
            for (File fileEntry : folder.listFiles()) {
                // Drops the last four characters, so "settings.xml" yields "settings", the name
                // getSharedPreferences expects.
                names.add(fileEntry.getName().substring(0, fileEntry.getName().length() - 4));  //filename without extension ".xml"
            }
        } catch (Exception e) {
            // On an error, the names gathered so far are still returned.
            e.printStackTrace();
        }
        return names;
    }

    public static String toHex(String txt) {
        // getBytes uses the platform default charset, as does new String in fromHex.
        return toHex(txt.getBytes());
    }

    public static String fromHex(String hex){
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Two hex digits make one byte, and an odd trailing digit is ignored; e.g. "0A1F" gives
        // {10, 31}, and "FF" gives -1 after byteValue.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // Masking with 0x0f undoes sign extension: byte 0xAB is -85, -85>>4 is -6, and -6&0x0f is
        // 10, so the output is "AB".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    public static byte[] getMacBytes(String mac) {
        if (mac == null || mac.length() < 12) {
            return null;
        }
        // Accepts exactly 12 hex digits, so a colon-separated address returns null.
        if (!Pattern.matches("[a-f0-9A-F]{12}", mac)) {
            return null;
        }
        byte[] result = new byte[6];
        int index = 0;
        // Example: "a1b2c3d4e5f6" gives the six bytes 0xa1, 0xb2 … 0xf6.
        for (int i = 0; i < mac.length(); i += 2) {
            int value = Integer.valueOf(mac.substring(i, i + 2), 16);
            result[index++] = (byte) value;
        }
        return result;
    }

}
