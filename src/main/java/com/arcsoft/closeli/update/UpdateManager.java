/*
 * Sets up the native update library and gives static access to the camera update check. init()
 * passes the config file, certificate path and log level to UpdateInit. checkCamerasUpdateInfo
 * builds a new single-use CameraUpdateChecker for each call.
 */
package com.arcsoft.closeli.update;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraUpdateInfo;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.esd.Update;

import java.util.List;

public class UpdateManager {

    private static UpdateManager instance;

    /**
     * Creates the instance on the first call and returns that same object until uninit() clears
     * it.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
        super();
    }

    /**
     * Stays false in this class, so every request sent from here carries bIncludeDisabled = false.
     */
    private static boolean includeDisabled = false;

    public void init() {
        // Native log level is 3 when SDK logging is on and 0 when it is off.
        int logLevel = Log.isSDKLogEnabled() ? 3 : 0;
        Update.UpdateInit(DirectoryUtils.getAppFilesDir() + "cloud.ini", ServerConfig.getCertFilePath(), logLevel, 30, false, "");
    }

    /**
     * Only drops the Java reference, so the next getInstance() builds a new manager; it does not
     * undo UpdateInit.
     */
    public static void uninit() {
        instance = null;
    }

    public static List<CameraUpdateInfo> checkCamerasUpdateInfo(List<CameraInfo> cameraInfoList) {
        return new CameraUpdateChecker(cameraInfoList, includeDisabled).check();
    }

}
