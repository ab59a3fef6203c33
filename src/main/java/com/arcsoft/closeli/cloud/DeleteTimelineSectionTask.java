/*
 * Deletes a span of a camera's cloud timeline through the cloud SDK and returns the SDK's integer
 * result unchanged. The constructor stores the camera and the start and end times. deleteSection
 * builds the request from them, logs before and after, and makes one blocking call that is routed
 * by the camera's region.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.coreapi.sdk.LecamCloudAPI;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

class DeleteTimelineSectionTask {
    private CameraInfo camera;
    private long startTime = 0;
    private long endTime = 0;

    public DeleteTimelineSectionTask(CameraInfo camera, long startTime, long endTime) {
        this.camera = camera;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int deleteSection() {
        final String TAG = "DeleteTimelineSectionTask";

        LecamCloudDef.SectionDeleteParam param = new LecamCloudDef.SectionDeleteParam();
        param.szDeviceId = camera.getSrcId();
        // The channel is fixed at 2 for every delete, because the constructor takes no channel
        // argument.
        param.nChannelID = 2;
        param.llStartTime = this.startTime;
        param.llEndTime = this.endTime;

        Log.d(TAG, String.format("delete section start, camera=[%s], startTime=[%s], endTime=[%s]",
                camera.getSrcId(), param.llStartTime, param.llEndTime));

        int ret = LecamCloudAPI.getInstance().timelineSectionDelete(param, camera.getRegion());

        Log.d(TAG, String.format("delete section end, result=[%s]", ret));

        return ret;
    }
}
