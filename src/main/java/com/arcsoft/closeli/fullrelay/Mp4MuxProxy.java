/*
 * Records a camera stream to an MP4 file through a native muxer proxy, with native libraries
 * loaded once when the class loads. The expected order is init, then prepareForRecord, then
 * startRecord and stopRecord, and finally uninit. The recording flag makes repeated start or stop
 * calls do nothing, and the listener gets one onRecordStop per recording.
 */
package com.arcsoft.closeli.fullrelay;

import android.text.TextUtils;

import com.arcsoft.closeli.AudioFormat;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;

import java.io.File;

public class Mp4MuxProxy {
    static {
        // Libraries load in this fixed order; a load failure is only logged, so the class still
        // loads and later native calls can fail.
        try {
            Log.d("Mp4MuxProxy", "Load libraries start");
            System.loadLibrary("mv3_platform");
            System.loadLibrary("mv3_common");
            System.loadLibrary("crypto.so");
            System.loadLibrary("gnustl_shared");// libgnustl_shared.so
            System.loadLibrary("protobuf");
            System.loadLibrary("ssl.so");
            System.loadLibrary("audiobuffer");
            System.loadLibrary("tcpbuffer");
            Log.d("Mp4MuxProxy", "Load libraries end");
        } catch (UnsatisfiedLinkError e) {
            Log.w("Mp4MuxProxy", "Load library error: " + e.getMessage());
        } catch (Exception e) {
            Log.info("Mp4MuxProxy", e, "Load library exception");
        }
    }

    private boolean recording = false;
    private com.arcsoft.fullrelayjni.Mp4MuxProxy nativeProxy;
    /**
     * Native handle from init, passed to every native call until uninit releases it.
     */
    private long handle;
    /**
     * Set by prepareForRecord and used by startRecord to create directories.
     */
    private String recordPath;

    private IRecordLister recordListener;

    public interface IRecordLister {

        void onRecordStop(boolean result, String filePath);
    }

    public void init() {
        nativeProxy = new com.arcsoft.fullrelayjni.Mp4MuxProxy();
        handle = nativeProxy.AM_Mp4mux_Proxy_Init(0);
        recordPath = "";
    }

    public void uninit() {
        // An active recording is stopped first, so its listener gets onRecordStop before the
        // handle is released.
        if (recording) {
            stopRecord();
        }
        recordPath = "";
        nativeProxy.AM_mp4mux_proxy_uninit(handle);
        recordListener = null;
    }

    /**
     * The returned value is the native callback from getcb, which the caller hands to the stream
     * source; the file is stored and also passed to setlibrary.
     */
    public long prepareForRecord(CameraInfo cameraInfo, String file) {
        recordPath = file;
        nativeProxy.AM_mp4mux_proxy_setlibrary(handle, file);
        nativeProxy.AM_mp4mux_proxy_setavtype(handle, getAudioType(cameraInfo),
                1);
        return nativeProxy.AM_mp4mux_proxy_getcb(handle);
    }

    public void startRecord(TCPBufferCallback callback, IRecordLister listener) {
        if (recording) {
            return;
        }

        // mkdirs treats the whole recordPath as a directory path and creates any missing parts;
        // its result is not checked.
        new File(recordPath).mkdirs();
        recordListener = listener;
        // A null callback keeps whatever native callback was set before.
        if (null != callback) {
            nativeProxy.SetTCPBufferCB(callback);
        }
        recording = true;
        nativeProxy.AM_mp4mux_proxy_startrecord(handle);
    }

    /**
     * G711 maps to 2. Anything else, including a null camera, maps to 1.
     */
    private int getAudioType(CameraInfo cameraInfo) {
        int type = 1;
        if (cameraInfo != null) {
            int format = cameraInfo.getAudioFormat();
            if (format == AudioFormat.G711) {
                type = 2;
            } else if (format == AudioFormat.G726) {
                type = 1;
            }
        }
        Log.d("Mp4MuxProxy", String.format("set audio type=[%s]", type));
        return type;
    }

    public String stopRecord() {
        if (!recording) {
            return "";
        }
        // The flag is cleared before the native stop, so a second call returns "" even if the
        // native stop fails.
        recording = false;
        String path = nativeProxy.AM_mp4mux_proxy_stoprecord(handle);
        if (null != recordListener) {
            // Success means a non-empty path; TextUtils.isEmpty also counts null as empty, so ""
            // gives onRecordStop(false, ""). The listener is then cleared so it is told once.
            recordListener.onRecordStop(!TextUtils.isEmpty(path), path);
            recordListener = null;
        }
        return path;
    }
}
