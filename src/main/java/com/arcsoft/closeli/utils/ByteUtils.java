package com.arcsoft.closeli.utils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.p2p.UtilException;

/**
 * Byte array manipulating helper class.
 *
 * Since all Java primitive types accept signed values but our Java code does not process them - we have to interpret
 * that signed values as unsigned ones. All methods that deal with converting between byte arrays and other types
 * assume that these byte arrays are arrays of unsigned values.
 */
public class ByteUtils {
    
    private ByteUtils() {
       // Utility class
    }

    /**
     * Reads bytes[0..3] as one unsigned big-endian 32-bit value and ignores any later bytes. For
     * example, {0x01,0x02,0x03,0x04} gives 16909060, and four 0xFF bytes give 4294967295, not -1.
     */
    public static final long fourBytesToLong(byte[] bytes) throws UtilException {
        if (bytes.length < 4) {
            throw new UtilException("Byte array too short!");
        }
        long longValue = 0;
        // key important, each byte's value shoule be unsigned
        longValue += (0x000000FFL & (bytes[0]));
        // Each byte is masked to 0..255 before it is added, so a negative Java byte cannot
        // sign-extend into the higher bits.
        longValue <<= 8;
        longValue += (0x000000FFL & (bytes[1]));
        longValue <<= 8;
        longValue += (0x000000FFL & (bytes[2]));
        longValue <<= 8;
        longValue += (0x000000FFL & (bytes[3]));
        return longValue;
    }

    /**
     * Writes the int most significant byte first, so 0x01020304 becomes {1,2,3,4}. This is the
     * inverse of fourBytesToLong.
     */
    public static final byte[] integerToFourBytes(int value) throws UtilException {
        byte[] result = new byte[4];

        if ((value > Math.pow(2d, 63d)) || (value < -Math.pow(2d, 63d))) {
            throw new UtilException("Integer value " + value + " is larger than 2^63");
        }

        for (int i = 0; i < 4; i++) {
            // The shift is 24, 16, 8 and then 0. The unsigned shift keeps the sign bit of negative
            // values out of the lower bytes.
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return result;
    }

    /**
     * Writes the long as eight big-endian bytes, most significant byte first.
     */
    public static final byte[] integerToEightBytes(long value) throws UtilException {
        byte[] result = new byte[8];

        if ((value > Math.pow(2d, 127d)) || (value < -Math.pow(2d, 127d))) {
            throw new UtilException("Integer value " + value + " is larger than 2^63");
        }

        for (int i = 0; i < 8; i++) {
            int offset = (result.length - 1 - i) * 8;
            result[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return result;
    }

    /**
     * Uses all 64 bits, so a first byte of 0x80 or more gives a negative long.
     */
    public static final long eightBytesToLong(byte[] bytes) throws UtilException {
        if (bytes.length < 8) {
            throw new UtilException("Byte array too short!");
        }
        long longValue = 0;
        // key important, each byte's value shoule be unsigned
        longValue += (0x00000000000000FFL & (bytes[0]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[1]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[2]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[3]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[4]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[5]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[6]));
        longValue <<= 8;
        longValue += (0x00000000000000FFL & (bytes[7]));
        return longValue;
    }
    

    public static String byteArrayToString(byte[] data, final int begin,
    		final int length) {
    	// Decodes as UTF-8.
    	return byteArrayToString(data, begin, length, "UTF-8");
    }
    
    /**
     * Decodes bytes up to the first NUL, the end of the range or the end of the array, whichever
     * comes first. A negative length scans to the end of the array. Returns null if the scan stops
     * at index 0 or if decoding throws; the exception is logged, not rethrown.
     */
    public static String byteArrayToString(byte[] data, final int begin,
                                           final int length, String charsetName) {
        String result = null;
        try {
        int pos = begin < 0 ? 0 : begin;
        int maxpos = length < 0 ? data.length : Math.min(begin + length, data.length);
        while (pos < maxpos && data[pos] != 0) pos++;
        if (pos > 0) {
            result = new String(data, begin, (pos - begin), charsetName);
        }
        } catch (Exception e) {
        Log.info("ByteUtils", e, "ByteUtils byteArrayToString error");
        }
        return result;
    }
}
