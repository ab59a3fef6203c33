package com.arcsoft.esd;

/** Stand-in for one camera of a firmware update check. */
public class CheckCameraInfo {
    public String sCameraId;
    public boolean bIncludeDisabled;
}
