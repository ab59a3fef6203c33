/*
 * Integer codes for the two supported audio codecs; the class cannot be instantiated.
 */
package com.arcsoft.closeli;

public class AudioFormat {

    public static final int G726 = 1;

    public static final int G711 = 2;

    private AudioFormat() {
    }
}
