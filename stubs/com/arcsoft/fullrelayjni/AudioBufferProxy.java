package com.arcsoft.fullrelayjni;

import com.arcsoft.world.Media;

import java.io.File;

/**
 * Stand-in for the audio buffer JNI library: records from the stand-in microphone of
 * {@link Media} for the talk to a camera.
 */
public class AudioBufferProxy {
    /** Needs the readable plugin config it is given; answers 0 without one. */
    public long AM_Audio_Buffer_Init(String pluginFile, int sampleRate, long codec) {
        return new File(pluginFile).canRead() && sampleRate > 0 ? Media.openMicrophone() : 0;
    }

    public int AM_Audio_Buffer_Start(long handle, String extra) {
        return Media.record(handle, true) ? 0 : -1;
    }

    public int AM_Audio_Buffer_Stop(long handle) {
        return Media.record(handle, false) ? 0 : -1;
    }

    public void AM_Audio_Buffer_Uninit(long handle) {
        Media.closeMicrophone(handle);
    }

    /** The loudness the microphone hears while recording, 0 otherwise. */
    public long AM_Audio_Buffer_Get_Recorder_Audio_Decibel(long handle) {
        return Media.decibel(handle);
    }
}
