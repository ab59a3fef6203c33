/*
 * Reads a camera's current settings. start() checks the camera and context, fetches a Profile
 * through Setting.GetCurrentSetting using the camera's srcId and did plus the CloudManager token,
 * and converts it with CameraSettingParams.parseFromProfile. Every failure yields null rather than
 * an error code, so callers cannot tell a bad argument from a failed fetch.
 */
package com.arcsoft.closeli.esd;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.Setting;

public class GetCameraSettingsTask {
    private final Context appContext;
    private final CameraInfo camera;

    public GetCameraSettingsTask(Context context, CameraInfo camera) {
        appContext = context;
        this.camera = camera;
    }

    public CameraSettingParams start() {
        if (camera == null || appContext == null) {
            Log.d("GETCAMERASETTINGSTASK", String.format("Invalid params, camera=[%s], context=[%s]", camera, appContext));
            return null;
        }

        String srcId = camera.getSrcId();
        String did = camera.getDid();
        String token = CloudManager.getInstance().getToken();
        // Only whether the token is empty is logged, never the token itself.
        Log.d("GETCAMERASETTINGSTASK", String.format("start, srcId=[%s], did=[%s], tokenIsEmpty=[%s]",
                        srcId,
                        did,
                        TextUtils.isEmpty(token)));

        if (camera != null) {
            // A null Profile is the only failure signal here. It falls through to the "failed."
            // log and a null return.
            Profile profile = Setting.GetCurrentSetting(srcId, did, token, -1);
            if (profile != null) {
                // The context and camera are passed along with the Profile so the conversion can
                // use them.
                CameraSettingParams result = CameraSettingParams.parseFromProfile(appContext, camera, profile);
                Log.d("GETCAMERASETTINGSTASK", String.format("success, result=[%s]", result));
                return result;
            }
        }

        Log.d("GETCAMERASETTINGSTASK", "failed.");

        return null;
    }

}
