/*
 * Wraps one native audio buffer for talk-back. init creates the proxy and a handle whose sample
 * rate depends on the camera's audio format. start, stop and getDecibel forward that handle, and
 * uninit releases it. Each call after init checks for both a proxy and a nonzero handle, so
 * calling them out of order only logs.
 */
package com.arcsoft.closeli.fullrelay;

import com.arcsoft.closeli.AudioFormat;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.fullrelayjni.AudioBufferProxy;

class AudioTalker {
    static {
        // Both native libraries load once, when the class is first used, before any proxy call can
        // run.
        System.loadLibrary("audiobuffer");
        System.loadLibrary("mv3_mediarecorder");
    }

    /**
     * Native buffer handle; 0 means the native init failed or never ran, and every forwarding
     * method checks for it.
     */
    private long handle;
    /**
     * When true, 48000 Hz is used whatever the camera's audio format is.
     */
    private static boolean useHighSampleRate = false;
    private AudioBufferProxy proxy;

    public void init(CameraInfo info, String buffer) {
        Log.d("AUDIOTALKER", "AudioTalk init enter: " + buffer);
        // A second init while a proxy exists does nothing and keeps the first handle.
        if (proxy == null) {
            proxy = new AudioBufferProxy();
            if (useHighSampleRate) {
                handle = proxy.AM_Audio_Buffer_Init(buffer, 48000, 1633772320L);
            } else {
                // G711 selects 8000 Hz; any other format selects 16000 Hz.
                if (info.getAudioFormat() == AudioFormat.G711) {
                    handle = proxy.AM_Audio_Buffer_Init(buffer, 8000, 925970785L);
                } else {
                    handle = proxy.AM_Audio_Buffer_Init(buffer, 16000, 926037536L);
                }
            }
            Log.d("AUDIOTALKER", "init AudioBufferHandle: " + handle);
        }
        Log.d("AUDIOTALKER", "AudioTalk leave");
    }

    public void uninit() {
        Log.d("AUDIOTALKER", "AudioTalk uninit enter");
        if (proxy != null) {
            if (handle != 0) {
                Log.d("AUDIOTALKER", "uninit AudioBufferHandle: " + handle);
                proxy.AM_Audio_Buffer_Uninit(handle);
            }
            // Dropping the proxy turns start, stop and getDecibel into no-ops and lets the next
            // init create a fresh native buffer.
            proxy = null;
        }
        Log.d("AUDIOTALKER", "AudioTalk uninit leave");
    }

    public void start() {
        Log.d("AUDIOTALKER", "AudioBufferProxy start enter");
        if (proxy != null) {
            if (handle != 0) {
                Log.d("AUDIOTALKER", "start AudioBufferHandle: " + handle);
                int res = proxy.AM_Audio_Buffer_Start(handle, null);
                // The native result code is only logged, not returned to the caller.
                Log.d("AUDIOTALKER", "AM_Audio_Buffer_Start: " + res);
            } else {
                Log.d("AUDIOTALKER", "start AudioBufferHandle: " + handle);
            }
        } else {
            Log.d("AUDIOTALKER", "AudioBufferProxy == null");
        }
        Log.d("AUDIOTALKER", "AudioBufferProxy start leave");
    }

    public void stop() {
        Log.d("AUDIOTALKER", "AudioBufferProxy stop enter");
        if (proxy != null) {
            if (handle != 0) {
                Log.d("AUDIOTALKER", "stop AudioBufferHandle: " + handle);
                proxy.AM_Audio_Buffer_Stop(handle);
            } else {
                Log.d("AUDIOTALKER", "stop AudioBufferHandle: " + handle);
            }
        } else {
            Log.d("AUDIOTALKER", "AudioBufferProxy == null");
        }
        Log.d("AUDIOTALKER", "AudioBufferProxy stop leave");
    }

    public long getHandle() {
        Log.d("AUDIOTALKER", "getAudioTalkerHandle: " + handle);
        return handle;
    }

    public long getDecibel() {
        Log.d("AUDIOTALKER", "getDecibel start enter");
        // Stays 0 when there is no proxy or handle, so callers cannot tell silence from an
        // unavailable buffer.
        long dB = 0;
        if (proxy != null) {
            if (handle != 0) {
                Log.d("AUDIOTALKER", "start getDecibel: " + handle);
                dB = proxy.AM_Audio_Buffer_Get_Recorder_Audio_Decibel(handle);
            } else {
                Log.w("AUDIOTALKER", "start getDecibel: " + handle);
            }
        } else {
            Log.w("AUDIOTALKER", "getDecibelAudioBufferProxy == null");
        }
        Log.d("AUDIOTALKER", "getDecibel start leave");
        return dB;
    }
}
