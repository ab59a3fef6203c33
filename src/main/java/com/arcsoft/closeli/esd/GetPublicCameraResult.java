/*
 * Turns an ESD Ret_ShareDevice reply into a return code and a list of PublicCameraInfo, dropping
 * entries for which PublicCameraInfo.parse returns null.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.model.PublicCameraInfo;
import com.arcsoft.esd.Ret_ShareDevice;

import java.util.ArrayList;
import java.util.List;

public class GetPublicCameraResult {
    private int code;
    /**
     * Starts empty rather than null and is never reassigned, so getPublicCameraList returns a
     * non-null list.
     */
    private ArrayList<PublicCameraInfo> publicCameraList = new ArrayList<PublicCameraInfo>(0);

    public static GetPublicCameraResult parse(Ret_ShareDevice ret) {
        // A null reply gives a null result, not one with an error code, so callers must
        // null-check.
        if (ret == null) {
            return null;
        }

        GetPublicCameraResult result = new GetPublicCameraResult();
        result.code = ret.ret;
        // A null shareDevices array counts as zero entries. For example, 5 devices with one that
        // parses to null give a list of 4.
        int arraySize = (ret.shareDevices != null) ? ret.shareDevices.length : 0;
        if (arraySize > 0) {
            result.publicCameraList.ensureCapacity(arraySize);
            for (int i = 0; i < arraySize; ++i) {
                PublicCameraInfo cameraInfo = PublicCameraInfo.parse(ret.shareDevices[i]);
                if (cameraInfo != null) {
                    result.publicCameraList.add(cameraInfo);
                }
            }
        }
        return result;
    }

    public int getCode() {
        return code;
    }

    public List<PublicCameraInfo> getPublicCameraList() {
        return publicCameraList;
    }
}
