/*
 * Cancels a camera share in the background. doInBackground checks srcId, token and account, then
 * calls LeCam.DeviceShareCancel with the share type. onPostExecute wraps the integer in a
 * ShareCameraCancelShareResult for the callback.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.esd.LeCam;

public class ShareCameraCancelShareTask extends AsyncTask<Void, Void, Integer> {

    private final String srcId;
    private final String token;
    private final String account;
    private IShareCameraCancelShareCallback callback;
    /**
     * The constructor always overwrites this initial 4 with its type argument.
     */
    private int shareType = 4;

    public ShareCameraCancelShareTask(String srcId, String token, String account, int type, IShareCameraCancelShareCallback callback) {
        this.srcId = srcId;
        this.token = token;
        this.account = account;
        this.callback = callback;
        this.shareType = type;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (TextUtils.isEmpty(srcId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            // An empty srcId, token or account returns -1 without calling LeCam, and the callback
            // still fires with that code.
            return -1;
        }

        // Argument order differs from the constructor: token first, then srcId, account and share
        // type.
        return LeCam.DeviceShareCancel(this.token, this.srcId, this.account, this.shareType);

    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyCancelEnd(result);
    }

    protected void notifyCancelEnd(Integer cancelRet) {
        // Cancelled tasks and tasks without a callback skip it, and a result object is built only
        // when a callback will receive it.
        if (callback != null && !isCancelled()) {
            ShareCameraCancelShareResult shareRes = new ShareCameraCancelShareResult(cancelRet);
            callback.onCancelEnd(shareRes);
        }
    }

    public interface IShareCameraCancelShareCallback {
        void onCancelEnd(ShareCameraCancelShareResult result);
    }
}
