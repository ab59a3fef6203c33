/*
 * Covers commands sent to a bound camera and what comes back: settings written and read back, the
 * camera's Wi-Fi list, PTZ moves, messages, audio, zoom, reboot and power off, camera pushes to
 * the listener, LAN discovery, thumbnails over P2P, by URL and through the relay, and the P2P
 * identity helpers. It reuses CamerasTest's newOwner, addNewCamera, find and Recorder. The SDK is
 * started before each test and logged out after it. Calls that wait for a camera reply run through
 * Sdk.offMain.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.CamerasTest.addNewCamera;
import static com.arcsoft.closeli.CamerasTest.find;
import static com.arcsoft.closeli.CamerasTest.newOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.closeli.esd.CameraSettingParams;
import com.arcsoft.closeli.esd.CameraSettingParams.CameraSettingType;
import com.arcsoft.closeli.fullrelay.TcpBufferManager;
import com.arcsoft.closeli.model.BatteryModeInfo;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraMessageInfo;
import com.arcsoft.closeli.model.MagicZoomInfo;
import com.arcsoft.closeli.model.MechanicalShutterInfo;
import com.arcsoft.closeli.model.MotionRegionInfo;
import com.arcsoft.closeli.model.PtzPositionInfo;
import com.arcsoft.closeli.model.ScheduleInfo;
import com.arcsoft.closeli.model.WifiAccountInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.ptz.GetPtzPositionResult;
import com.arcsoft.closeli.utils.MacAddressProvider;
import com.arcsoft.closeli.wifi.GetCameraWiFiListResult;
import com.arcsoft.closeli.xmpp.XmppRequest;
import com.arcsoft.world.World;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    private Context context;

    @Before
    public void start() {
        context = Sdk.start();
    }

    @After
    public void logout() {
        Closeli.logout();
    }

    @Test
    public void savedSettingsComeBackInTheSettingsAndTheCameraList() {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        CameraSettingParams params = Closeli.getCameraSettings(context, camera);
        params.setCameraName("Porch");
        params.setCameraStatus(false);
        params.setCameraTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        params.setMechanicalShutter(false);
        params.setMotionSensitivity(80);
        params.setMotionRegions(new ArrayList<>(Arrays.asList(new MotionRegionInfo(1, 10, 20, 110, 220, 60, 1))), false);
        ScheduleInfo mute = new ScheduleInfo(context, camera);
        mute.setStartTime("1700000000");
        mute.setEndTime("1700003600");
        params.setMuteScheduleList(new ArrayList<>(Arrays.asList(mute)));
        // One params object holds every new value, and each changeCameraSettings call's type names
        // the single setting it writes. Each setting must answer 0.
        for (CameraSettingType type : new CameraSettingType[] {CameraSettingType.CameraName, CameraSettingType.CameraStatus,
                CameraSettingType.CameraTimezone, CameraSettingType.MechanicalShutter, CameraSettingType.MotionSensitivity,
                CameraSettingType.MotionRegion, CameraSettingType.MuteSchedule}) {
            assertEquals(type.name(), 0, Closeli.changeCameraSettings(context, type, params).getCode());
        }

        CameraInfo listed = find(camera.getSrcId());
        assertEquals("Porch", listed.getName());
        // Turning the camera status off shows as isScheduleOn false in the list and as
        // getCameraStatus 4 in the settings.
        assertFalse(listed.isScheduleOn());
        assertEquals("Asia/Kolkata", listed.getTimeZone(context).getID());
        assertFalse(listed.isShutterOn());
        CameraSettingParams saved = Closeli.getCameraSettings(context, listed);
        assertEquals(4, saved.getCameraStatus());
        assertEquals(80, saved.getMotionSensitivity());
        assertFalse(saved.getMechanicalShutter());
        // The first space-separated word of the time-zone string is the zone id.
        assertEquals("Asia/Kolkata", saved.getCameraTimeZoneString().split(" ")[0]);
        // The region's right edge reads back as 110, the value the region was built with.
        assertEquals(110, saved.getMotionRegions().get(0).getRight());
        assertEquals("1700003600", saved.getMuteScheduleList().get(0).getEndTime());
    }

    @Test
    public void settingsAreRefusedWithoutTypeOrForACameraOfAnotherAccount() {
        newOwner();
        CameraInfo other = addNewCamera("h30", "1.0.0");
        CameraSettingParams params = Closeli.getCameraSettings(context, other);
        Closeli.logout();
        newOwner();

        // A null type or null params is refused with 4097.
        assertEquals(4097, Closeli.changeCameraSettings(context, null, params).getCode());
        assertEquals(4097, Closeli.changeCameraSettings(context, CameraSettingType.CameraName, null).getCode());
        // Another account's camera has no settings to read. Writing to it with params fetched by
        // its owner is refused with 20001.
        assertNull(Closeli.getCameraSettings(context, other));
        params.setCameraName("taken over");
        assertEquals(20001, Closeli.changeCameraSettings(context, CameraSettingType.CameraName, params).getCode());
    }

    @Test
    public void wifiListShowsTheNetworkTheCameraUses() throws Exception {
        World.addAccessPoint("00:11:22:33:44:55", "HomeWiFi", "WPA2", "wifi-pass", -40);
        World.addAccessPoint("66:77:88:99:aa:bb", "Attic", "WPA2", "attic-pass", -70);
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        // The camera is told to join Attic, so the list must mark Attic as connected (1) and every
        // other network as 0.
        assertEquals(0, Closeli.sendWiFiAccountToCamera(camera,
                new WifiAccountInfo("66:77:88:99:aa:bb", "Attic", "WPA2", "attic-pass")));

        GetCameraWiFiListResult list = Sdk.offMain(() -> Closeli.getCameraWiFiList(camera));
        assertEquals(0, list.getCode());
        boolean atticConnected = false;
        for (WifiAccountInfo wifi : list.getWiFiList()) {
            if (wifi.getSsid().equals("Attic")) {
                atticConnected = wifi.getConnected() == 1;
            } else {
                assertEquals(0, wifi.getConnected());
            }
        }
        assertTrue(atticConnected);
    }

    private static PtzPositionInfo position(CameraInfo camera) throws Exception {
        // Reads the position off the main looper and requires code 0 before handing it back.
        GetPtzPositionResult result = Sdk.offMain(() -> Closeli.getPtzPosition(camera));
        assertEquals(0, result.getCode());
        return result.getPtzPositionInfo();
    }

    @Test
    public void ptzCommandsMoveTheCameraAndThePositionIsReadBack() throws Exception {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        PtzPositionInfo target = new PtzPositionInfo();
        target.setPan(30);
        target.setTilt(-15);
        assertEquals(0, Closeli.setPtzPosition(camera, target));
        PtzPositionInfo at = position(camera);
        assertEquals(30, at.getPan());
        assertEquals(-15, at.getTilt());

        // Direction 2 moves pan from 30 to 40 in one step.
        assertEquals(0, Closeli.doPtzOnce(camera, 2));
        assertEquals(40, position(camera).getPan());
        // Continuous direction 3 raises tilt above -15 during the 600 ms run. A second read 200 ms
        // after stopping must match the first, which proves the movement stopped.
        assertEquals(0, Closeli.doPtzContinuos(camera, 3));
        Thread.sleep(600);
        assertEquals(0, Closeli.stopPtzContinuos(camera));
        int tilt = position(camera).getTilt();
        assertTrue("tilt " + tilt, tilt > -15);
        Thread.sleep(200);
        assertEquals("stopped", tilt, position(camera).getTilt());

        assertEquals(0, Closeli.resetPtzPosition(camera));
        assertEquals(0, position(camera).getPan());
        assertEquals(0, position(camera).getTilt());
    }

    @Test
    public void ptzNeedsALoginAndAnOnlineCamera() {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        World.plugCamera(camera.getSrcId(), false);
        Sdk.await(() -> !P2pManager.isCameraOnline(camera.getSrcId()));
        // An offline camera gives 4110 to both PTZ calls. After logout the same calls give 4102.
        assertEquals(4110, Closeli.doPtzOnce(camera, 1));
        assertEquals(4110, Closeli.getPtzPosition(camera).getCode());
        Closeli.logout();
        assertEquals(4102, Closeli.doPtzContinuos(camera, 1));
        assertEquals(4102, Closeli.getPtzPosition(camera).getCode());
    }

    @Test
    public void cameraAnswersMessagesAudioZoomAndShowsRebootAndPowerOffInItsPresence() throws Exception {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        CamerasTest.Recorder recorder = new CamerasTest.Recorder();
        Closeli.registerCameraMessageListener(recorder);
        assertEquals(0, (int) Sdk.offMain(() -> Closeli.sendMessageToCamera(camera, "hello camera")));
        assertEquals(0, (int) Sdk.offMain(() -> Closeli.playAudioInCamera(camera, "https://music.example/list.json", "song-7")));
        // An empty playlist URL answers 0xC0000100.
        assertEquals(0xC0000100, (int) Sdk.offMain(() -> Closeli.playAudioInCamera(camera, "", "song-7")));
        assertEquals(0, (int) Sdk.offMain(() -> Closeli.setMagicZoom(camera, new MagicZoomInfo(2000, 5, 5))));

        // A reboot shows as offline and then online again in the camera's presence. After power
        // off the camera stays offline, so reboot answers 4110.
        assertEquals(0, (int) Sdk.offMain(camera::reboot));
        Sdk.await(() -> recorder.has("offline " + camera.getSrcId()));
        Sdk.await(() -> P2pManager.isCameraOnline(camera.getSrcId()));
        assertEquals(0, (int) Sdk.offMain(camera::powerOffCamera));
        Sdk.await(() -> !P2pManager.isCameraOnline(camera.getSrcId()));
        assertEquals(4110, camera.reboot());
    }

    @Test
    public void cameraRequestsMadeInOneMillisecondHaveSessionsOfTheirOwn() {
        Set<Integer> sessions = new HashSet<Integer>();
        for (int i = 0; i < 20; i++) {
            // Twenty requests created back to back must all get different sessions.
            sessions.add(new XmppRequest().getSession());
        }
        assertEquals("replies are matched by session", 20, sessions.size());
    }

    @Test
    public void cameraPushesReachTheListener() {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        CamerasTest.Recorder recorder = new CamerasTest.Recorder();
        Closeli.registerCameraMessageListener(recorder);

        // Battery mode arrives with enable true and value 57, and the shutter push carries the
        // camera's srcId.
        World.switchBattery(camera.getSrcId(), true, 57);
        Sdk.await(() -> recorder.body(BatteryModeInfo.class) != null);
        assertTrue(recorder.body(BatteryModeInfo.class).isEnable());
        assertEquals(57, recorder.body(BatteryModeInfo.class).getValue());

        World.moveShutter(camera.getSrcId(), false);
        Sdk.await(() -> recorder.body(MechanicalShutterInfo.class) != null);
        assertFalse(recorder.body(MechanicalShutterInfo.class).isOpen());
        assertEquals(camera.getSrcId(), recorder.body(MechanicalShutterInfo.class).getSrcId());

        World.reportStatus(camera.getSrcId(), 3);
        Sdk.await(() -> recorder.body(CameraMessageInfo.class) != null);
        // The status push is type 1813 with value 3. Because Recorder.body answers the latest
        // push, the wait for 1819 holds until the time push replaces the status one.
        assertEquals(1813, recorder.body(CameraMessageInfo.class).getType());
        assertEquals(3, recorder.body(CameraMessageInfo.class).getValue());
        World.reportTime(camera.getSrcId(), 1700000000123L);
        Sdk.await(() -> recorder.body(CameraMessageInfo.class).getType() == 1819);
        assertEquals(1700000000123L, recorder.body(CameraMessageInfo.class).getValue());
    }

    @Test
    public void lanModeListsTheCamerasOnTheLanUntilItStops() {
        // Starting LAN mode with a null context is refused with 4097.
        assertEquals(4097, Closeli.startLanMode(null).getCode());
        String id = Sdk.cameraId();
        World.shipCamera(id, "key", "h30", "1.0.0");
        assertEquals(0, Closeli.startLanMode(context).getCode());
        // LAN entries are the shipped id with the "CAMLS_" prefix, and no login is needed. The
        // entry leaves the list when the camera is unplugged and returns when it is plugged back
        // in.
        Sdk.await(() -> Closeli.getInLanCameraList().contains("CAMLS_" + id));
        World.plugCamera(id, false);
        Sdk.await(() -> !Closeli.getInLanCameraList().contains("CAMLS_" + id));
        World.plugCamera(id, true);
        Sdk.await(() -> Closeli.getInLanCameraList().contains("CAMLS_" + id));
        Closeli.stopLanMode();
        // Stopping LAN mode empties the list right away.
        assertTrue(Closeli.getInLanCameraList().isEmpty());
    }

    @Test
    public void thumbnailsComeOverP2pAndByUrlButNotThroughTheRefusedRelay() throws Exception {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        File p2pFile = new File(context.getCacheDir(), "p2p.jpg");
        assertTrue(Closeli.getCameraThumbnail(camera, p2pFile.getPath()).isSuccess());
        byte[] jpeg = Files.readAllBytes(p2pFile.toPath());
        // The P2P thumbnail must begin with the JPEG start marker bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // A local server on a free port serves the P2P JPEG bytes and an HTML error page, so URL
        // thumbnails are tested without outside network access.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.jpg", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jpeg);
            }
        });
        server.createContext("/error.html", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            File urlFile = new File(context.getCacheDir(), "url/thumb.jpg");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.jpg";
            assertTrue(Closeli.getCameraThumbnail(camera, url, urlFile.getPath()).isSuccess());
            assertTrue(urlFile.length() > 0);
            // With invalid image data refused, the HTML page must fail to decode and return false,
            // even though it comes with status 200.
            ShadowBitmapFactory.setAllowInvalidImageData(false); // a device decodes no image from text
            String errorPage = "http://127.0.0.1:" + server.getAddress().getPort() + "/error.html";
            assertFalse(Closeli.getCameraThumbnail(camera, errorPage, urlFile.getPath()).isSuccess());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }

        TcpBufferManager.ITcpBufferWrapper relay = TcpBufferManager.getTcpProxy(context, camera);
        assertFalse("the relay refuses the licence key", relay.isValid());
        // A relay that is not valid cannot deliver a thumbnail.
        assertFalse(Closeli.getCameraThumbnail(camera, relay, new File(context.getCacheDir(), "relay.jpg").getPath()).isSuccess());
    }

    @Test
    public void p2pUtilitiesNameTheHandleTheCamerasFullIdAndThePhone() {
        String owner = newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        assertNotEquals(0, Closeli.getP2pHandle());
        // The full id is the owner name with "@" replaced by "\40", then "/", then the srcId. For
        // example, "a@b" becomes "a\40b/" followed by the srcId.
        assertEquals(owner.replace("@", "\\40") + "/" + camera.getSrcId(), Closeli.getP2pFullId(camera));
        // The connect id is the MAC address with its colons removed.
        assertEquals(MacAddressProvider.getMacAddress().replace(":", ""), Closeli.getConnectId(context));
        World.plugCamera(camera.getSrcId(), false);
        // Once the camera goes offline, the full id becomes null.
        Sdk.await(() -> Closeli.getP2pFullId(camera) == null);
    }
}
