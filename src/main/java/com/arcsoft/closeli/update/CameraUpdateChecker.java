/*
 * Asks the update service, in one batch call, whether firmware updates exist for a list of
 * cameras, and turns each reply into a CameraUpdateInfo. The constructor builds one request per
 * camera and keeps a copy of the camera list in the same order. check() sends the batch and pairs
 * each reply with a camera by position. check() then drops both arrays, so each instance can run
 * check() only once.
 */
package com.arcsoft.closeli.update;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraUpdateInfo;
import com.arcsoft.closeli.utils.LocaleUtils;
import com.arcsoft.esd.CheckCameraInfo;
import com.arcsoft.esd.CheckCameraRet;
import com.arcsoft.esd.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CameraUpdateChecker {
    private CheckCameraInfo[] cameraInfos;
    private List<CameraInfo> cameras;

    /**
     * A null list gives empty arrays, so check() sends an empty batch rather than failing in the
     * constructor.
     */
    public CameraUpdateChecker(List<CameraInfo> cameraInfoList, boolean includeDisabled) {
        if (cameraInfoList != null) {
            int size = cameraInfoList.size();
            cameraInfos = new CheckCameraInfo[size];
            // Copied so that the camera at index i still matches request i and reply i, even if
            // the caller later changes its own list.
            cameras = new ArrayList<>(cameraInfoList);
            for (int i = 0; i < size; i++) {
                CheckCameraInfo checkCameraInfo = new CheckCameraInfo();
                checkCameraInfo.sCameraId = cameraInfoList.get(i).getSrcId();
                checkCameraInfo.bIncludeDisabled = includeDisabled;
                cameraInfos[i] = checkCameraInfo;
            }
        } else {
            cameraInfos = new CheckCameraInfo[0];
            cameras = new ArrayList<>(0);
        }
    }

    public List<CameraUpdateInfo> check() {
        try {
            String locale = LocaleUtils.getLocale();
            Log.d("CHECKCAMERAUPDATETASK", String.format("Check camera update start, locale=[%s], size=[%s]", locale,
                    cameraInfos.length));
            CheckCameraRet[] checkCameraRets = Update.CheckMultiCamera(locale, 0, cameraInfos);
            List<CameraUpdateInfo> cameraUpdateInfos = null;
            // A null reply array makes check() return null, not an empty list.
            if (checkCameraRets != null) {
                cameraUpdateInfos = new ArrayList<>(checkCameraRets.length);
                int size = checkCameraRets.length;
                for (int i = 0; i < size; i++) {
                    // Reply i is paired with camera i's source id.
                    cameraUpdateInfos.add(i, CameraUpdateInfo.parse(cameras.get(i).getSrcId(), checkCameraRets[i]));
                }
            }
            Log.d("CHECKCAMERAUPDATETASK", String.format("Check camera update end, result=[%s]", cameraUpdateInfos != null));
            return cameraUpdateInfos;
        } finally {
            // Runs even when the native call throws. Because it nulls cameraInfos, a second
            // check() on the same instance fails at cameraInfos.length.
            Arrays.fill(cameraInfos, null);
            cameraInfos = null;
            cameras.clear();
            cameras = null;
        }
    }

}
