package com.arcsoft.world;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in world (stubs/): the phone's microphone and the MP4 muxers the stand-in renderer feeds.
 * A recording is written as the frames it got, one after the other: no real MP4 encoder.
 */
public final class Media {
    private static final Map<Long, Boolean> microphones = new HashMap<Long, Boolean>();
    private static final Map<Long, Muxer> muxers = new HashMap<Long, Muxer>();
    private static long nextHandle = 0x7100;
    /** How loud it is at the phone. */
    static volatile int soundLevel;

    private Media() {
    }

    private static final class Muxer {
        String path;
        List<byte[]> frames;
    }

    public static synchronized long openMicrophone() {
        long handle = nextHandle++;
        microphones.put(handle, false);
        return handle;
    }

    public static synchronized boolean record(long handle, boolean on) {
        if (!microphones.containsKey(handle)) {
            return false;
        }
        microphones.put(handle, on);
        return true;
    }

    public static synchronized void closeMicrophone(long handle) {
        microphones.remove(handle);
    }

    /** What a recording microphone hears, 0 when it does not record. */
    public static synchronized long decibel(long handle) {
        return Boolean.TRUE.equals(microphones.get(handle)) ? soundLevel : 0;
    }

    public static synchronized long openMuxer() {
        long handle = nextHandle++;
        muxers.put(handle, new Muxer());
        return handle;
    }

    public static synchronized void closeMuxer(long handle) {
        muxers.remove(handle);
    }

    public static synchronized void muxerPath(long handle, String path) {
        Muxer muxer = muxers.get(handle);
        if (muxer != null) {
            muxer.path = path;
        }
    }

    public static synchronized void startRecording(long handle) {
        Muxer muxer = muxers.get(handle);
        if (muxer != null) {
            muxer.frames = new ArrayList<byte[]>();
        }
    }

    /** A frame the renderer shows, for the muxer it was given. */
    public static synchronized void feed(long handle, byte[] frame) {
        Muxer muxer = muxers.get(handle);
        if (muxer != null && muxer.frames != null) {
            muxer.frames.add(frame);
        }
    }

    /** Writes what was recorded under the save path; null when no frame came. */
    public static synchronized String stopRecording(long handle) {
        Muxer muxer = muxers.get(handle);
        if (muxer == null || muxer.frames == null || muxer.frames.isEmpty() || muxer.path == null) {
            return null;
        }
        File file = new File(muxer.path, "record_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] frame : muxer.frames) {
                out.write(frame);
            }
        } catch (IOException e) {
            return null;
        } finally {
            muxer.frames = null;
        }
        return file.getPath();
    }
}
