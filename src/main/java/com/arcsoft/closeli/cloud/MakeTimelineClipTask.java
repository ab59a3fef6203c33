/*
 * Asks the cloud to cut a clip out of a camera's timeline between two times and wraps the outcome
 * in a MakeTimelineClipResult. The constructor builds the request once, including a title that
 * always ends in .mp4, and start sends that request. A non-null array from the SDK gives code 0
 * with that array. A null array gives the SDK's last error code and no array.
 */
package com.arcsoft.closeli.cloud;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.arcsoft.coreapi.sdk.LecamCloudAPI;
import com.arcsoft.coreapi.sdk.LecamCloudDef;

public class MakeTimelineClipTask {
    private CameraInfo cameraInfo;
    private LecamCloudDef.InTimeLineParam timelineParam = null;
    private int lastErrorCode;

    public MakeTimelineClipTask(CameraInfo cameraInfo, String name, long start, long end, long channelId) {
        this.cameraInfo = cameraInfo;
        timelineParam = new LecamCloudDef.InTimeLineParam();
        timelineParam.szDeviveID = cameraInfo.getSrcId();
        timelineParam.ulChannelID = channelId;
        timelineParam.llStartTime = start;
        timelineParam.llEndTime = end;

        // Title rule: an empty name uses the start time, so start 1000 gives "1000.mp4"; "door"
        // becomes "door.mp4"; "door.mp4" is kept as it is.
        if (TextUtils.isEmpty(name)) {
            timelineParam.pszTitle = start + ".mp4";
        } else {
            if (name.endsWith(".mp4")) {
                timelineParam.pszTitle = name;
            } else {
                timelineParam.pszTitle = name + ".mp4";
            }
        }
        timelineParam.https = true;
    }

    public MakeTimelineClipResult start() {
        final String TAG = "TIMELINEMAKECLIPTASK";
        Log.d(TAG, String.format("start, srcId=[%s], start=[%s], end=[%s], duration=[%s], name=[%s]",
                cameraInfo.getSrcId(), timelineParam.llStartTime, timelineParam.llEndTime,
                timelineParam.llEndTime - timelineParam.llStartTime, timelineParam.pszTitle));
        long timelineResult[] = null;

        String nlastEventId = "";
        final int MAX_TRY = 1;
        // With MAX_TRY at 1 there is a single attempt; with a higher value, each failure waits one
        // second before the next attempt.
        for (int i = 0; i < MAX_TRY; i++) {
            if (!TextUtils.isEmpty(nlastEventId)) {
                Log.d(TAG, String.format("LastEventId=[%s]", nlastEventId));
                timelineParam.ulLastID = Long.parseLong(nlastEventId);
            }
            lastErrorCode = -1;

            timelineResult = LecamCloudAPI.getInstance().timelineMakeClip(timelineParam, cameraInfo.getRegion());
            Log.d(TAG, "result : " + timelineResult);
            if (timelineResult != null) {
                MakeTimelineClipResult makeTimelineClipResult;
                makeTimelineClipResult = new MakeTimelineClipResult(0, timelineResult);
                return makeTimelineClipResult;
            } else {
                lastErrorCode = CoreCloudAPI.getInstance().getLastError();
                // This blocks the calling thread for one second, so start should run off the UI
                // thread.
                SystemClock.sleep(1000);
            }
        }

        Log.d(TAG, String.format("doInBackground end, srcId=[%s]", cameraInfo.getSrcId()));
        return new MakeTimelineClipResult(lastErrorCode, null);
    }
}
