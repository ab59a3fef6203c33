/*
 * Asks the camera with this source ID to format its SD card, sending an XMPP set request with the
 * storage-format subrequest, and reports success only when the response code is 0.
 */
package com.arcsoft.closeli.sdcard;

import android.util.Log;

import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.xmpp.XmppDef;
import com.arcsoft.closeli.xmpp.XmppMessageManager;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;

public class FormatSDCardTask
{
    
    private static final String TAG_LOG = "FormatSDCardTask";
    private CameraInfo cameraInfo;
    
    public FormatSDCardTask(CameraInfo cameraInfo)
    {
        this.cameraInfo = cameraInfo;
    }

    public boolean formatSDCard()
    {
    	Log.d(TAG_LOG, "FormatSDCardTask srcID is "+cameraInfo.getSrcId());
        XmppSettingsRequest request = new XmppSettingsRequest(XmppDef.Request_Set, XmppDef.Subrequest_StorageFormat);
        // Any non-zero response code is reported as failure.
        if (0 == XmppMessageManager.sendXmppMessage(cameraInfo.getSrcId(), request).getResponse())
        {
            return true;
        }
        
        return false;
    }
}
