package com.arcsoft.esd;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;
import com.arcsoft.world.Firmware;

/**
 * Stand-in for the update server's JNI API: compares each camera's firmware with the newest that
 * {@link Firmware} holds for its model.
 */
public class Update {
    private Update() {
    }

    public static int UpdateInit(String configFile, String certFile, int logLevel, int timeout, boolean https, String extra) {
        return Cloud.configure(configFile) ? 0 : -1;
    }

    /** One answer per camera, in the order asked. */
    public static CheckCameraRet[] CheckMultiCamera(String locale, int flag, CheckCameraInfo[] cameras) {
        CheckCameraRet[] rets = new CheckCameraRet[cameras.length];
        for (int i = 0; i < cameras.length; i++) {
            CheckCameraRet ret = new CheckCameraRet();
            Camera camera = Cloud.camera(cameras[i].sCameraId);
            if (camera != null) {
                ret.sCFirmwareVersion = camera.firmware;
                ret.sCCameraAppVersion = camera.firmware;
                Firmware.Release release = Firmware.newest(camera.model);
                if (release != null && Firmware.newer(release.version, camera.firmware)) {
                    ret.sNFirmwareVersion = release.version;
                    ret.sNCameraAppVersion = release.version;
                    ret.sUrl = release.url;
                    ret.sChecksum = release.checksum;
                    ret.iUrlType = 1;
                    ret.iUpdateType = 1;
                }
            }
            rets[i] = ret;
        }
        return rets;
    }
}
