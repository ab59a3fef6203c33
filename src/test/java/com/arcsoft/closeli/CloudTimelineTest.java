/*
 * Checks the cloud timeline calls for a camera on a paid plan: sections and events delivered in
 * pages to callbacks, signed play and thumbnail URLs, clips made, listed and removed, sections
 * deleted, and refusal once the plan expires. Before each test, paidCamera starts the SDK,
 * registers a new owner, binds a camera and pays for a freshly numbered plan. now is read after
 * that setup, so recordings placed relative to it fall inside the query windows. Pages implements
 * all three callback interfaces, stores each page as it arrives, and all() waits for onCompleted
 * before joining the pages.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.CamerasTest.addNewCamera;
import static com.arcsoft.closeli.CamerasTest.newOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.arcsoft.closeli.cloud.GetFavoriteInfoTask;
import com.arcsoft.closeli.cloud.GetTimelineEventListTask;
import com.arcsoft.closeli.cloud.GetTimelineSectionListTask;
import com.arcsoft.closeli.cloud.MakeTimelineClipResult;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.EventInfo;
import com.arcsoft.closeli.model.TimelineEventInfo;
import com.arcsoft.closeli.model.TimelineSectionInfo;
import com.arcsoft.closeli.model.VideoClipInfo;
import com.arcsoft.closeli.utils.MD5Utils;
import com.arcsoft.world.World;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTimelineTest {
    /**
     * Incremented before each use, so the first test pays plan 801, the next 802, and no plan id
     * repeats within a run.
     */
    private static int planIds = 800;
    private CameraInfo camera;
    private long now;

    @Before
    public void paidCamera() {
        Sdk.start();
        newOwner();
        camera = addNewCamera("h30", "1.0.0");
        World.offerPlan(Sdk.PRODUCT, ++planIds, 30, 0);
        World.payPlan(camera.getSrcId(), planIds);
        now = System.currentTimeMillis();
    }

    @After
    public void logout() {
        Closeli.logout();
    }

    /** Collects the pages a timeline call hands to its callback on the main looper. */
    static class Pages<T> implements GetTimelineSectionListTask.GetTimelineSectionListCallback,
            GetTimelineEventListTask.GetTimelineEventListCallback, GetFavoriteInfoTask.GetSavedTimelineClipsCallback {
        final List<List<T>> pages = new ArrayList<List<T>>();
        /**
         * Stays null until onCompleted fires. A Boolean lets all() tell "not finished" apart from
         * a false completion such as the unpaid case.
         */
        Boolean completed;

        @SuppressWarnings("unchecked")
        private void add(List<?> page) {
            // The cast trusts the caller's T. A page of another element type would fail only where
            // an element is used.
            pages.add((List<T>) page);
        }

        @Override
        public void onReceivedData(List list) {
            add(list);
        }

        @Override
        public void onCompleted(boolean result) {
            completed = result;
        }

        @Override
        public boolean isContinue() {
            // Always answering true asks the SDK for every page.
            return true;
        }

        List<T> all() {
            // Blocks until onCompleted, then concatenates the pages in arrival order.
            Sdk.await(() -> completed != null);
            List<T> all = new ArrayList<T>();
            for (List<T> page : pages) {
                all.addAll(page);
            }
            return all;
        }
    }

    private List<TimelineSectionInfo> sections(long start, long end) {
        Pages<TimelineSectionInfo> pages = new Pages<>();
        Closeli.getTimelineSections(camera, start, end, pages);
        List<TimelineSectionInfo> all = pages.all();
        // Asserting true completion here limits this helper to windows where the call succeeds. An
        // empty window still completes true.
        assertTrue(pages.completed);
        return all;
    }

    private List<VideoClipInfo> clips() {
        Pages<VideoClipInfo> pages = new Pages<>();
        Closeli.getTimelineClips(camera, pages);
        return pages.all();
    }

    @Test
    public void sectionsComeInPagesNewestFirstWithSignedUrls() {
        // Five 30-second recordings one minute apart, starting at now-600000 and ending with the
        // one starting at now-360000.
        for (int i = 0; i < 5; i++) {
            World.recordToCloud(camera.getSrcId(), null, now - 600000 + i * 60000, now - 600000 + i * 60000 + 30000);
        }
        Pages<TimelineSectionInfo> pages = new Pages<>();
        // A page size of 2 turns five sections into pages of 2, 2 and 1, which makes three pages.
        // They come newest first, so index 0 starts at now-360000 and ends 30000 later.
        Closeli.getTimelineSections(camera, now - 3600000, now, 2, pages);
        List<TimelineSectionInfo> all = pages.all();
        assertTrue(pages.completed);
        assertEquals(3, pages.pages.size());
        assertEquals(5, all.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(now - 600000 + (4 - i) * 60000, all.get(i).getStartTime());
        }
        assertEquals(now - 600000 + 4 * 60000 + 30000, all.get(0).getEndTime());

        String url = all.get(0).formatPlayUrl(camera.getSrcId());
        // The expected query puts channel, client, device and token in that order. The sig must be
        // the MD5 of that query with the shown prefix added in front.
        String query = "channel_id=2&client_id=" + Sdk.PRODUCT + "&device_id=" + camera.getSrcId()
                + "&token=" + com.arcsoft.closeli.cloud.CloudManager.getInstance().getToken();
        assertTrue(url, url.startsWith("ipcamera://https://api.vendor-us.example/lecam/v2/section/download?"));
        assertTrue(url, url.endsWith("&sig=" + MD5Utils.md5("secret-a&" + query)));
        assertTrue(all.get(0).getThumbnailPath(now, camera.getSrcId()).contains("&sig="));

        // A window from ten to nine hours back holds no recordings.
        assertTrue(sections(now - 10 * 3600000, now - 9 * 3600000).isEmpty());
    }

    @Test
    public void eventsCarryTheirTypeAndSignedChannelUrls() {
        // Two events are recorded, type "1" at now-300000 and type "13" at now-200000. Listed
        // newest first, "13" reads as PIR and "1" as Motion.
        World.recordToCloud(camera.getSrcId(), "1", now - 300000, now - 290000);
        World.recordToCloud(camera.getSrcId(), "13", now - 200000, now - 190000);
        Pages<TimelineEventInfo> pages = new Pages<>();
        Closeli.getTimelineEvents(camera, now - 3600000, now, pages);
        List<TimelineEventInfo> events = pages.all();
        assertEquals(2, events.size());
        assertEquals(EventInfo.EventType.PIR, events.get(0).getEventType());
        assertEquals(EventInfo.EventType.Motion, events.get(1).getEventType());
        assertEquals(now - 300000, events.get(1).getStartTime());
        assertEquals(1, events.get(0).getThumbnailCount());
        assertTrue(events.get(0).getThumbnailPath(0).contains("thumbnail_id="));
        assertTrue(events.get(0).formatPlayUrl(camera.getSrcId()).contains("channel_id=2&"));
    }

    @Test
    public void anUnpaidPlanGetsNoTimeline() {
        World.recordToCloud(camera.getSrcId(), "1", now - 300000, now - 290000);
        World.expirePlan(camera.getSrcId());
        Pages<TimelineSectionInfo> pages = new Pages<>();
        Closeli.getTimelineSections(camera, now - 3600000, now, pages);
        // Once the plan has expired, no pages arrive and completion reports false. Making a clip
        // is refused with 20003.
        assertTrue(pages.all().isEmpty());
        assertFalse(pages.completed);
        MakeTimelineClipResult clip = Closeli.makeTimelineClips(camera, "unpaid", now - 300000, 10000);
        assertEquals(20003, clip.getCode());
    }

    @Test
    public void clipsAreMadeFromRecordingsListedAndRemoved() {
        World.recordToCloud(camera.getSrcId(), null, now - 120000, now);
        // The recording covers the last two minutes, so a 60000 ms clip starting at now-60000 lies
        // inside it and yields one clip id.
        MakeTimelineClipResult made = Closeli.makeTimelineClips(camera, "porch", now - 60000, 60000);
        assertEquals(0, made.getCode());
        assertEquals(1, made.getClipIds().length);
        // A window two hours back has no recording. It answers 20007 with null clip ids.
        assertEquals(20007, Closeli.makeTimelineClips(camera, "nothing", now - 7200000, 60000).getCode());
        assertNull(Closeli.makeTimelineClips(camera, "nothing", now - 7200000, 60000).getClipIds());

        List<VideoClipInfo> clips = clips();
        assertEquals(1, clips.size());
        VideoClipInfo clip = clips.get(0);
        assertEquals("porch.mp4", clip.getFileName());
        // The duration comes back as the string "60", meaning seconds for the 60000 ms requested.
        assertEquals("60", clip.getFileDuration());
        assertTrue(clip.getFileSize() > 0);
        assertTrue(clip.getDownloadUrl(), clip.getDownloadUrl().endsWith("fileId=" + clip.getFileId() + "&version=1"));

        // A clip parsed with the real fileId but version 9 is refused with 20005 on removal. The
        // listed clip, at version 1, is removed, and the list then reads empty.
        VideoClipInfo stale = VideoClipInfo.parse(new JSONObjectBuilder().put("fileId", clip.getFileId())
                .put("fileType", 100).put("uploadStatus", 1).put("version", 9).json);
        assertEquals(20005, Closeli.removeTimelineClips(camera, stale).getCode());
        assertEquals(0, Closeli.removeTimelineClips(camera, clip).getCode());
        assertTrue(clips().isEmpty());
    }

    /** Builds a JSON object without checked exceptions. */
    static class JSONObjectBuilder {
        /**
         * JSONObject.put declares the checked JSONException. Wrapping it in
         * IllegalArgumentException lets calls chain inside one expression.
         */
        final JSONObject json = new JSONObject();

        JSONObjectBuilder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    @Test
    public void deletedSectionsLeaveTheRest() {
        for (int i = 0; i < 3; i++) {
            // Three one-minute recordings start at now-900000, now-600000 and now-300000.
            World.recordToCloud(camera.getSrcId(), "1", now - 900000 + i * 300000, now - 900000 + i * 300000 + 60000);
        }
        // Deleting now-600000 to now-540000 removes exactly the middle recording. Newest first,
        // now-300000 and then now-900000 remain.
        assertEquals(0, Closeli.deleteTimelineSection(camera, now - 600000, now - 540000));
        List<TimelineSectionInfo> left = sections(now - 3600000, now);
        assertEquals(2, left.size());
        assertEquals(now - 300000, left.get(0).getStartTime());
        assertEquals(now - 900000, left.get(1).getStartTime());

        // Deleting all sections also leaves no timeline events in the same window.
        assertEquals(0, Closeli.deleteAllTimelineSection(camera));
        assertTrue(sections(now - 3600000, now).isEmpty());
        Pages<TimelineEventInfo> events = new Pages<>();
        Closeli.getTimelineEvents(camera, now - 3600000, now, events);
        assertTrue(events.all().isEmpty());
    }
}
