/*
 * Reads SD-card capacity and write state from a camera through a relay TCP proxy taken at
 * construction, and turns the native reply into an SdCardInfo. start() blocks on the query and
 * returns null when no proxy was obtained.
 */
package com.arcsoft.closeli.sdcard;

import android.content.Context;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.fullrelayjni.SDCardInfo;

public class GetSdCardInfoTask
{
    private static final String TAG = "GETSDCARDINFOTASK";
    private TcpBufferManager.ITcpBufferWrapper tcpBuffer;
    
    public GetSdCardInfoTask(Context context, CameraInfo cameraInfo)
    {
        tcpBuffer = TcpBufferManager.getTcpProxy(context, cameraInfo);
    }

    public SdCardInfo start()
    {
        Log.d(TAG, "start");
        if(tcpBuffer == null)
        {
            Log.d(TAG, "tcpbuffer is null");
            return null;
        }
        
        SDCardInfo.SDCardUsage sdCardInfo = new SDCardInfo.SDCardUsage();
        // Fills sdCardInfo in place; a return value of 0 means the query worked.
        int ret = tcpBuffer.getSDCardInfo(sdCardInfo);
        // A failed query gives no card info, as a missing buffer does.
        if (ret != 0) {
            Log.d(TAG, "get SD card info failed, ret: " + ret);
            return null;
        }
        
        // sdCardInfo is never null here, so parse returns an object and response can be logged
        // directly.
        SdCardInfo response = SdCardInfo.parse(sdCardInfo);
        
        Log.d(TAG, String.format("ret: %s, SD card info: %s", ret, response.toString()));
        
        return response;
    }
}
