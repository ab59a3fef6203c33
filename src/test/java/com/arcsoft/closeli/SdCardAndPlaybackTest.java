/*
 * Runs SD-card and playback tests against a freshly added h30 camera owned by a new user. SD lists
 * arrive through SdPages callbacks, which gather pages and a completed flag. Playback tests get a
 * LivePreviewVideoPlayer from its task and feed it a URL from a FullRelayProxy or a cloud timeline
 * section. They then wait on the Playback callback flags. Before fixes now once so recordings and
 * query ranges agree, and After logs out.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.CamerasTest.addNewCamera;
import static com.arcsoft.closeli.CamerasTest.newOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.arcsoft.closeli.CloudTimelineTest.Pages;
import com.arcsoft.closeli.fullrelay.FullRelayProxy;
import com.arcsoft.closeli.fullrelay.Mp4MuxProxy;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.EventInfo;
import com.arcsoft.closeli.model.PtzPositionInfo;
import com.arcsoft.closeli.model.SDCardEventInfo;
import com.arcsoft.closeli.model.SDCardSectionInfo;
import com.arcsoft.closeli.model.TimelineSectionInfo;
import com.arcsoft.closeli.player.IVideoPlayer;
import com.arcsoft.closeli.player.LivePreviewVideoPlayer;
import com.arcsoft.closeli.sdcard.GetSDCardEventListTask;
import com.arcsoft.closeli.sdcard.GetSDCardSectionListTask;
import com.arcsoft.world.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SdCardAndPlaybackTest {
    private Context context;
    private CameraInfo camera;
    /**
     * One timestamp shared by setup and queries, so the window now - 3600000 to now covers every
     * recording the tests place.
     */
    private long now;

    @Before
    public void ownCamera() {
        context = Sdk.start();
        newOwner();
        camera = addNewCamera("h30", "1.0.0");
        now = System.currentTimeMillis();
    }

    @After
    public void logout() {
        Closeli.logout();
    }

    /** An SD-card callback that collects the pages; it fits both the section and event task. */
    static class SdPages<T> extends Pages<T> implements GetSDCardSectionListTask.GetSDCardSectionListCallback,
            GetSDCardEventListTask.GetSDCardEventListCallback {
    }

    /**
     * Lists the hour up to now; an empty result alone cannot tell a failure from an empty card, so
     * callers also check pages.completed.
     */
    private List<SDCardSectionInfo> sdSections(CameraInfo camera, SdPages<SDCardSectionInfo> pages) {
        Closeli.getSDCardSections(context, camera, now - 3600000, now, pages);
        return pages.all();
    }

    @Test
    public void sdCardInfoTakesTheRelayAndEndsAtItsRefusal() {
        // With no relay answer the query gives null, and the TCP proxy for the camera is then not
        // valid.
        assertNull("a refused query gives no card info", Closeli.getSdCardInfo(context, camera));
        assertFalse(TcpBufferManager.getTcpProxy(context, camera).isValid());
    }

    @Test
    public void sdCardRecordingsComeOverP2pInPagesNewestFirst() {
        for (int i = 0; i < 3; i++) {
            // Three one-minute recordings start at now - 900000, now - 600000 and now - 300000;
            // the middle one is tagged 2 and the others 1.
            World.recordToSdCard(camera.getSrcId(), i == 1 ? "2" : "1", now - 900000 + i * 300000, now - 900000 + i * 300000 + 60000);
        }
        SdPages<SDCardSectionInfo> sections = new SdPages<>();
        // Page size 2 over three sections gives two pages, and newest first puts now - 300000 at
        // index 0 and now - 900000 at index 2.
        Closeli.getSDCardSections(context, camera, now - 3600000, now, 2, sections);
        List<SDCardSectionInfo> all = sections.all();
        assertTrue(sections.completed);
        assertEquals(2, sections.pages.size());
        assertEquals(now - 300000, all.get(0).getStartTime());
        assertEquals(now - 900000, all.get(2).getStartTime());

        SdPages<SDCardEventInfo> events = new SdPages<>();
        Closeli.getSDCardEvents(context, camera, now - 3600000, now, events);
        List<SDCardEventInfo> found = events.all();
        assertTrue(events.completed);
        assertEquals(3, found.size());
        // Events also come newest first, so index 1 is the middle recording tagged 2, reported as
        // Sound, and index 2 is tagged 1, reported as Motion.
        assertEquals(EventInfo.EventType.Sound, found.get(1).getEventType());
        assertEquals(EventInfo.EventType.Motion, found.get(2).getEventType());
    }

    @Test
    public void sdCardListsFailOverTheRelayAndForAnOfflineCamera() {
        World.recordToSdCard(camera.getSrcId(), null, now - 600000, now - 500000);
        // Paying plan 901 turns on full relay for the camera; the SD list then goes over the
        // relay, returns nothing and never completes.
        World.offerPlan(Sdk.PRODUCT, 901, 30, 0);
        World.payPlan(camera.getSrcId(), 901);
        CameraInfo paid = CamerasTest.find(camera.getSrcId());
        assertTrue(paid.allowFullRelay());
        SdPages<SDCardSectionInfo> relay = new SdPages<>();
        assertTrue(sdSections(paid, relay).isEmpty());
        assertFalse(relay.completed);

        // After unplugging, the test waits until P2P sees the camera offline; the list is again
        // empty and not completed.
        World.plugCamera(camera.getSrcId(), false);
        Sdk.await(() -> !com.arcsoft.closeli.p2p.P2pManager.isCameraOnline(camera.getSrcId()));
        SdPages<SDCardSectionInfo> offline = new SdPages<>();
        assertTrue(sdSections(camera, offline).isEmpty());
        assertFalse(offline.completed);
    }

    @Test
    public void formatSdCardEmptiesTheCard() throws Exception {
        World.recordToSdCard(camera.getSrcId(), "1", now - 600000, now - 500000);
        assertEquals(1, sdSections(camera, new SdPages<>()).size());
        // formatSDCard runs through Sdk.offMain; afterwards the list completes and is empty,
        // unlike in the failure cases.
        assertTrue(Sdk.offMain(() -> Closeli.formatSDCard(camera)));
        SdPages<SDCardSectionInfo> after = new SdPages<>();
        assertTrue(sdSections(camera, after).isEmpty());
        assertTrue(after.completed);
    }

    /** Records what a player reports. */
    static class Playback implements IVideoPlayer.IPlaybackCallback {
        /**
         * Volatile because the player calls back from its own threads while the test polls these
         * flags with Sdk.await.
         */
        volatile boolean prepared;
        volatile boolean rendering;
        volatile boolean trackEnd;

        public void onPlayerPrepared(IVideoPlayer player) {
            prepared = true;
        }

        public void onPlayerStatusChanged(IVideoPlayer player, int status) {
        }

        public void onPlayerStatusChanged(IVideoPlayer player, int newStatus, int oldStatus) {
        }

        public void onPlayerBuffering(IVideoPlayer player, boolean start) {
        }

        public void onPlayerRendering(IVideoPlayer player, boolean start) {
            // Keeps the latest start or stop, so it is true only while frames are being rendered.
            rendering = start;
        }

        public void onPlayerMagicZoomStatusChanged(boolean on) {
        }

        public void onPlayerTrackEnd(IVideoPlayer player) {
            trackEnd = true;
        }

        public void onPlayerVideoSizeChanged(IVideoPlayer player, int width, int height) {
        }
    }

    /** Waits for the task to hand out a player. */
    private static LivePreviewVideoPlayer player(Playback playback, CameraInfo camera, String savePath) {
        AtomicReference<IVideoPlayer> got = new AtomicReference<>();
        // The task hands the player to got::set on another thread; the cast assumes it returns a
        // LivePreviewVideoPlayer.
        new LivePreviewVideoPlayer.GetVideoPlayerTask(playback, got::set, camera, savePath).start();
        Sdk.await(() -> got.get() != null);
        return (LivePreviewVideoPlayer) got.get();
    }

    @Test
    public void liveViewPlaysTheCameraOverP2pAndGivesThePlayerBackOnClose() throws Exception {
        Playback playback = new Playback();
        // No camera or save path is given; the proxy built for the camera supplies the URL and
        // must route via P2P.
        LivePreviewVideoPlayer player = player(playback, null, null);
        FullRelayProxy proxy = new FullRelayProxy(context, camera);
        assertTrue(proxy.isViaP2p());
        player.setFullRelayProxy(proxy);
        player.setUrl(context, proxy.formatPlayUrl());
        Sdk.await(() -> playback.prepared);
        assertTrue(player.start());
        Sdk.await(player::isRendering);
        assertTrue(playback.rendering);
        // The first frame is 640 pixels wide, and turning pan to 60 must change the top-left pixel
        // of later frames.
        Bitmap frame = player.captureFrame();
        assertEquals(640, frame.getWidth());

        PtzPositionInfo turned = new PtzPositionInfo();
        turned.setPan(60);
        assertEquals(0, Closeli.setPtzPosition(camera, turned));
        Sdk.await(() -> player.captureFrame().getPixel(0, 0) != frame.getPixel(0, 0));

        // Closing the first player must give it back so the next task can hand out a second one.
        player.close();
        Playback next = new Playback();
        LivePreviewVideoPlayer second = player(next, null, null);
        assertNotNull(second);
        second.close();
    }

    @Test
    public void aPlayerClosedBeforeItsUrlGivesThePlayerBack() {
        // Each player is closed before any URL is set; the second task finishing shows that the
        // first close released its player.
        player(new Playback(), null, null).close();
        player(new Playback(), null, null).close();
    }

    @Test
    public void cloudPlaybackPlaysTheRecordedRangesToTheEnd() {
        // Paying plan 902 lets a cloud recording exist; one recording from 5 to 4 minutes back
        // becomes the first timeline section.
        World.offerPlan(Sdk.PRODUCT, 902, 30, 0);
        World.payPlan(camera.getSrcId(), 902);
        World.recordToCloud(camera.getSrcId(), null, now - 300000, now - 240000);
        Pages<TimelineSectionInfo> sections = new Pages<>();
        Closeli.getTimelineSections(camera, now - 3600000, now, sections);
        TimelineSectionInfo section = sections.all().get(0);

        Playback playback = new Playback();
        LivePreviewVideoPlayer player = player(playback, null, null);
        // The section's start and end bound the timeline, so the player reports track end once
        // that range has played.
        player.setTimeline(context, section.formatPlayUrl(camera.getSrcId()),
                new long[] {section.getStartTime(), section.getEndTime()});
        Sdk.await(() -> playback.prepared);
        assertTrue(player.start());
        Sdk.await(() -> playback.trackEnd);
        player.close();
    }

    @Test
    public void audioTalkConnectsAndHearsTheMicrophone() {
        List<Integer> statuses = new ArrayList<>();
        FullRelayProxy proxy = new FullRelayProxy(context, camera);
        proxy.setCallback(new FullRelayProxy.FullRelayProxyCallback() {
            public void onMessage(int type, int message) {
            }

            // Synchronized because statuses arrive from another thread; the first must be
            // Connecting, and the wait ends once Idle appears.
            public synchronized void onAudioTalkStatusChanged(int status) {
                statuses.add(status);
            }
        });
        World.soundAtPhone(42);
        proxy.startAudioTalker();
        Sdk.await(() -> statuses.contains(FullRelayProxy.FullRelayProxyCallback.AudioTalkStatus_Idle));
        assertEquals(FullRelayProxy.FullRelayProxyCallback.AudioTalkStatus_Connecting, (int) statuses.get(0));
        // The simulated phone microphone level of 42 is reported while talking, and it reads 0
        // after stopping.
        assertEquals(42, proxy.getAudioTalkerDecibel());
        proxy.stopAudioTalker();
        assertEquals(0, proxy.getAudioTalkerDecibel());
        proxy.uninit();
    }

    @Test
    public void aPlayerWithASavePathRecordsAFile() throws Exception {
        // A cache dir named with Sdk.cameraId(), so the recorded file can be checked to land in
        // exactly this dir.
        File saveDir = new File(context.getCacheDir(), "records-" + Sdk.cameraId());
        Playback playback = new Playback();
        LivePreviewVideoPlayer player = player(playback, camera, saveDir.getPath());
        FullRelayProxy proxy = new FullRelayProxy(context, camera);
        player.setFullRelayProxy(proxy);
        player.setUrl(context, proxy.formatPlayUrl());
        Sdk.await(() -> playback.prepared);
        player.start();
        Sdk.await(player::isRendering);

        AtomicReference<String> recorded = new AtomicReference<>();
        Mp4MuxProxy mux = player.getMuxProxy();
        // With a null first argument the file goes to the player's save path; the callback stores
        // its path, or failed if recording did not succeed.
        mux.startRecord(null, (ok, path) -> recorded.set(ok ? path : "failed"));
        Thread.sleep(300);
        mux.stopRecord();
        assertNotEquals("failed", recorded.get());
        File file = new File(recorded.get());
        // The file must sit directly in saveDir and be non-empty.
        assertEquals(saveDir, file.getParentFile());
        assertTrue(file.length() > 0);
        player.close();
    }
}
