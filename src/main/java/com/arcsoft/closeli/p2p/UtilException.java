package com.arcsoft.closeli.p2p;

/**
 * Thrown when bytes can not be converted, for example when an array is too short.
 */
public class UtilException extends Exception {
    public UtilException(String message) {
        super(message);
    }
}
