/*
 * Carries a return code and a camera list, both set once in the constructor. The list is kept by
 * reference, exactly as given.
 */
package com.arcsoft.closeli.esd;

import com.arcsoft.closeli.model.CameraInfo;

import java.util.List;

public class GetCameraListResult {
    private int code;
    private List<CameraInfo> cameraList;

    public GetCameraListResult(int code, List<CameraInfo> cameraList) {
        this.code = code;
        this.cameraList = cameraList;
    }

    public int getCode() {
        return code;
    }

    public List<CameraInfo> getCameraList() {
        return cameraList;
    }
}
