/*
 * Removes a camera by srcId, either synchronously through start() or as an AsyncTask.
 * doInBackground runs start(), and onPostExecute passes the result to an optional callback. The
 * work goes through PurchaseManager.deleteCamera, and the result always carries the srcId the task
 * was built with.
 */
package com.arcsoft.closeli.esd;

import android.text.TextUtils;

import com.arcsoft.closeli.AsyncTask;
import com.arcsoft.closeli.ErrorDef;
import com.arcsoft.closeli.Log;

public class RemoveCameraTask extends AsyncTask<Void, Void, RemoveCameraResult> {
    private final String srcId;
    private final IDeleteCameraCallback callback;

    public RemoveCameraTask(String srcId, IDeleteCameraCallback callback) {
        this.srcId = srcId;
        this.callback = callback;
    }

    /**
     * This can also be called directly, and then it runs on the caller's thread. An empty srcId
     * gives INVALID_PARAMS. An exception is logged and leaves the code at -1.
     */
    public RemoveCameraResult start() {
        Log.d("REMOVECAMERATASK", String.format("start, id=[%s]", srcId));
        RemoveCameraResult result = new RemoveCameraResult(-1, srcId);
        try {
            if (TextUtils.isEmpty(srcId)) {
                Log.d("REMOVECAMERATASK", String.format("invalid srcId=[%s]", srcId));
                result.setCode(ErrorDef.INVALID_PARAMS);
                return result;
            }

            // Returns only after the native call finishes. It also raises the curl timeout to 150
            // for later LeCam calls.
            int ret = PurchaseManager.getInstance().deleteCamera(srcId);
            Log.d("REMOVECAMERATASK", String.format("end, ret=[%s], id=[%s]", ret, srcId));
            result.setCode(ret);
        } catch (Exception e) {
            Log.info("REMOVECAMERATASK", e, "RemoveCameraResult start error");
        }
        return result;
    }

    @Override
    protected RemoveCameraResult doInBackground(Void... params) {
        return start();
    }


    @Override
    protected void onPostExecute(RemoveCameraResult result) {
        notifyDeleteEnd(result);
    }

    protected void notifyDeleteEnd(RemoveCameraResult result) {
        // A cancelled task skips the callback, and with a null callback the result is dropped.
        if (callback != null && !isCancelled()) {
            callback.onDeleteEnd(result);
        }
    }

    public interface IDeleteCameraCallback {
        void onDeleteEnd(RemoveCameraResult result);
    }
}
