/*
 * Wraps the integer from a share cancellation. -1 can come from LeCam or from
 * ShareCameraCancelShareTask rejecting an empty argument before any call.
 */
package com.arcsoft.closeli.esd;

public class ShareCameraCancelShareResult {
    private int cancelRet;

    public ShareCameraCancelShareResult(int cancelRet) {
        this.cancelRet = cancelRet;
    }

    public int getmCancelRet() {
        return cancelRet;
    }

    public void setmCancelRet(int mCancelRet) {
        this.cancelRet = mCancelRet;
    }
}
