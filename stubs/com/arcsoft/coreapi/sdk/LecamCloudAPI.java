package com.arcsoft.coreapi.sdk;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;
import com.arcsoft.world.Recordings;

import java.util.List;

/**
 * Stand-in for the cloud SDK's timeline API over the recordings of {@link Recordings}. Cloud
 * recording is a paid plan: a camera's timeline is served only while its plan is marked paid.
 */
public class LecamCloudAPI {
    private static final LecamCloudAPI instance = new LecamCloudAPI();

    public static LecamCloudAPI getInstance() {
        return instance;
    }

    /** The camera when the session may see it and its plan is paid, else null with the error set. */
    private Camera paidCamera(String srcId) {
        Camera camera = CoreCloudAPI.getInstance().camera(srcId);
        if (camera != null && camera.serviceStatus <= 0) {
            CoreCloudAPI.getInstance().fail(Cloud.NO_SERVICE);
            return null;
        }
        return camera;
    }

    public int getTimelineEventListV1(LecamCloudDef.InTimeLineParam in, LecamCloudDef.OutTimeLineParam out, String region) {
        return list(in, out, true);
    }

    public int getTimeLineSectionList(LecamCloudDef.InTimeLineParam in, LecamCloudDef.OutTimeLineParam out, String region) {
        return list(in, out, false);
    }

    private int list(LecamCloudDef.InTimeLineParam in, LecamCloudDef.OutTimeLineParam out, boolean events) {
        Camera camera = paidCamera(in.szDeviveID);
        if (camera == null) {
            return CoreCloudAPI.getInstance().getLastError();
        }
        boolean[] more = new boolean[1];
        List<Recordings.Rec> page = Recordings.page(camera, false, events, in.ulChannelID, in.llStartTime,
                Math.min(in.llLastTime, in.llEndTime), in.llPageSize, more);
        out.szDeviveID = in.szDeviveID;
        out.llStartTime = in.llStartTime;
        out.llEndTime = in.llEndTime;
        out.llPageSize = page.size();
        out.bHasMore = more[0];
        out.szDownloadServer = Recordings.server();
        if (events) {
            out.eventInfo = new LecamCloudDef.EventInfo[page.size()];
            for (int i = 0; i < page.size(); i++) {
                Recordings.Rec rec = page.get(i);
                LecamCloudDef.EventInfo event = new LecamCloudDef.EventInfo();
                event.szEventId = rec.id;
                event.szCKey = "ck-" + rec.id;
                event.szType = rec.type;
                event.szName = rec.id + ".mp4";
                event.llStartTime = rec.start;
                event.llEndTime = rec.end;
                LecamCloudDef.ThumbnailInfo thumbnail = new LecamCloudDef.ThumbnailInfo();
                thumbnail.szThumbnailID = "t-" + rec.id;
                event.thumbnailInfo = new LecamCloudDef.ThumbnailInfo[] {thumbnail};
                out.eventInfo[i] = event;
            }
        } else {
            out.sectionInfo = new LecamCloudDef.SectionInfo[page.size()];
            for (int i = 0; i < page.size(); i++) {
                Recordings.Rec rec = page.get(i);
                LecamCloudDef.SectionInfo section = new LecamCloudDef.SectionInfo();
                section.szSectionId = rec.id;
                section.szCKey = "ck-" + rec.id;
                section.llStartTime = rec.start;
                section.llEndTime = rec.end;
                out.sectionInfo[i] = section;
            }
        }
        return 0;
    }

    /** Saves the recorded range as a clip; answers its file id, or null with the error set. */
    public long[] timelineMakeClip(LecamCloudDef.InTimeLineParam in, String region) {
        Camera camera = paidCamera(in.szDeviveID);
        if (camera == null) {
            return null;
        }
        if (in.llEndTime <= in.llStartTime) {
            CoreCloudAPI.getInstance().fail(Cloud.INVALID_END_TIME);
            return null;
        }
        Recordings.Clip clip = Recordings.makeClip(camera, in.pszTitle, in.ulChannelID, in.llStartTime, in.llEndTime);
        if (clip == null) {
            CoreCloudAPI.getInstance().fail(Cloud.NO_RECORDING);
            return null;
        }
        return new long[] {Long.parseLong(clip.id)};
    }

    public int timelineSectionDelete(LecamCloudDef.SectionDeleteParam param, String region) {
        Camera camera = CoreCloudAPI.getInstance().camera(param.szDeviceId);
        if (camera == null) {
            return CoreCloudAPI.getInstance().getLastError();
        }
        Recordings.delete(camera, false, param.nChannelID, param.llStartTime, param.llEndTime);
        return 0;
    }
}
