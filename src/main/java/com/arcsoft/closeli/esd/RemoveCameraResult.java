/*
 * Return code of a camera removal, together with the srcId it concerns; after construction only
 * the code can change.
 */
package com.arcsoft.closeli.esd;

public class RemoveCameraResult {
    private int code;
    private String srcId;

    public RemoveCameraResult(int code, String srcId) {
        this.code = code;
        this.srcId = srcId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getSrcId() {
        return srcId;
    }
}
