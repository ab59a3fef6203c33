/*
 * Java front for the native "slink" library, loaded at class initialization; native code keeps its
 * per-object state in mHandle.
 */
package com.arcsoft.slink;

public class Sender {
    static {
        System.loadLibrary("slink");
    }

    /* used by native */
    private long mHandle = 0;
    public native void open();

    public native void close();

    public native boolean setContent(byte[] content);

    public native boolean loopRun();

    public native boolean loopExit();
}
