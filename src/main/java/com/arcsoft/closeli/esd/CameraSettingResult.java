/*
 * Wraps the integer result code of a camera setting operation; the code can be replaced after
 * construction.
 */
package com.arcsoft.closeli.esd;

public class CameraSettingResult {
    private int code;

    public CameraSettingResult(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
