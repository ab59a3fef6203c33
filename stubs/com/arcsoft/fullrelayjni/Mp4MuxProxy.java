package com.arcsoft.fullrelayjni;

import com.arcsoft.world.Media;

/**
 * Stand-in for the MP4 muxer JNI library: writes the frames the stand-in renderer feeds it into a
 * file under the save path while a recording runs (see {@link Media}).
 */
public class Mp4MuxProxy {
    public long AM_Mp4mux_Proxy_Init(int flag) {
        return Media.openMuxer();
    }

    public void AM_mp4mux_proxy_uninit(long handle) {
        Media.closeMuxer(handle);
    }

    public void AM_mp4mux_proxy_setlibrary(long handle, String path) {
        Media.muxerPath(handle, path);
    }

    public void AM_mp4mux_proxy_setavtype(long handle, int audioType, int videoType) {
    }

    /** The value the renderer is given to feed this muxer. */
    public long AM_mp4mux_proxy_getcb(long handle) {
        return handle;
    }

    public void SetTCPBufferCB(TCPBufferCallback callback) {
    }

    public void AM_mp4mux_proxy_startrecord(long handle) {
        Media.startRecording(handle);
    }

    /** The written file's path, or null when nothing was recorded. */
    public String AM_mp4mux_proxy_stoprecord(long handle) {
        return Media.stopRecording(handle);
    }
}
