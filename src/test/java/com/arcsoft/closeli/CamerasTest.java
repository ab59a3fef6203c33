/*
 * Exercises the SDK's camera-account operations against the World fixture: binding cameras by id,
 * device id, QR code and smart link, per-product camera lists, listener delivery, removal, private
 * and public sharing, service plans and firmware updates. Each test starts the SDK before it runs
 * and logs out after it. newOwner registers a fresh account, and addNewCamera ships a camera into
 * World, binds it and waits for P2P presence, so a test never sees another test's cameras. find
 * always re-reads the server list. Recorder collects listener callbacks under its own lock, so
 * tests can poll it from Sdk.await while SDK threads deliver. The QR helper runs the blocking add
 * on its own thread and plays the camera's part by scanning the bitmaps the SDK hands to its
 * callback.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.arcsoft.closeli.addcamera.AddCameraByQrCodeTask;
import com.arcsoft.closeli.addcamera.AddCameraResult;
import com.arcsoft.closeli.esd.GetAvailableCloseliServiceResult;
import com.arcsoft.closeli.esd.GetCloseliServiceDetailsResult;
import com.arcsoft.closeli.esd.ShareCameraCancelShareResult;
import com.arcsoft.closeli.esd.ShareCameraGetShareListResult;
import com.arcsoft.closeli.esd.ShareCameraPublicResult;
import com.arcsoft.closeli.esd.ShareCameraToUsersResult;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraUpdateInfo;
import com.arcsoft.closeli.model.DownloadProgressInfo;
import com.arcsoft.closeli.model.PublicCameraInfo;
import com.arcsoft.closeli.p2p.OnCameraMessageListener;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.qrcode.QRCodeInfo;
import com.arcsoft.closeli.xmpp.XmppSettingsRequest;
import com.arcsoft.esd.ServicePurInfo;
import com.arcsoft.esd.ShareDeviceUserInfo;
import com.arcsoft.slink.SmartLinkInfo;
import com.arcsoft.world.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    private Context context;

    @Before
    public void start() {
        context = Sdk.start();
    }

    @After
    public void logout() {
        // Logging out after every test means the next test's newOwner starts with no session left
        // over.
        Closeli.logout();
    }

    /** Registers and logs in a new account; answers its name. */
    static String newOwner() {
        String owner = Sdk.unique("owner");
        // Code 0 means success throughout these tests. The third argument true leaves the new
        // account logged in, which is what later find and add calls rely on.
        assertEquals(0, Closeli.register(owner, "pw", true).getCode());
        return owner;
    }

    /** Ships a camera, adds it to the logged-in account by id and waits until it is online. */
    static CameraInfo addNewCamera(String model, String firmware) {
        String id = Sdk.cameraId();
        // The key is derived from the id, so the add on the next line can present the same key
        // without passing it around.
        World.shipCamera(id, "key-" + id, model, firmware);
        assertEquals(0, Closeli.addCameraById(id, "key-" + id).getCode());
        // Waiting for P2P presence keeps later commands that need an online camera from racing the
        // camera's connection.
        Sdk.await(() -> P2pManager.isCameraOnline("xxxxS_" + id));
        // The listed srcId is the shipped id with the "xxxxS_" prefix. Reading it back through
        // find gives a CameraInfo built from the server's list after the add.
        return find("xxxxS_" + id);
    }

    /** The camera in the logged-in account's list, or null. */
    static CameraInfo find(String srcId) {
        // Each call fetches the list anew and returns the first camera whose srcId matches. It
        // answers null when the account has no such camera.
        for (CameraInfo camera : Closeli.getCameraList().getCameraList()) {
            if (camera.getSrcId().equals(srcId)) {
                return camera;
            }
        }
        return null;
    }

    /** Records what a camera message listener hears. */
    static class Recorder implements OnCameraMessageListener {
        /**
         * Holds one line of text per callback, "online <id>", "offline <id>" or "<type> <body>",
         * so tests can match an exact string with has.
         */
        final List<String> heard = new ArrayList<String>();
        /**
         * Raw bodies are kept in arrival order so body(Class) can pick the latest of a given type.
         */
        final List<Object> bodies = new ArrayList<Object>();

        @Override
        public synchronized void onCameraOnline(String srcId) {
            heard.add("online " + srcId);
        }

        @Override
        public synchronized void onCameraOffline(String srcId) {
            heard.add("offline " + srcId);
        }

        @Override
        public synchronized void onCameraMessage(MessageType type, Object body) {
            // A body's toString becomes part of the text. For example, a ChangePassword message
            // with a null body is recorded as "ChangePassword null".
            heard.add(type + " " + body);
            bodies.add(body);
        }

        synchronized boolean has(String text) {
            return heard.contains(text);
        }

        /** The last message body of the type heard. */
        synchronized <T> T body(Class<T> type) {
            // Scans every body and keeps overwriting last, so it answers the most recent match.
            // After a status push and then a time push, body(CameraMessageInfo.class) returns the
            // time push. It answers null if nothing of that type was heard.
            T last = null;
            for (Object body : bodies) {
                if (type.isInstance(body)) {
                    last = type.cast(body);
                }
            }
            return last;
        }
    }

    @Test
    public void cameraListShowsTheBoundCamerasWithTheirState() {
        newOwner();
        String id = Sdk.cameraId();
        World.shipCamera(id, "key-1", "h30", "1.0.0");
        // Checking absence before the add proves that the later find sees a camera the add itself
        // bound.
        assertNull(find("xxxxS_" + id));
        assertEquals(0, Closeli.addCameraById(id, "key-1").getCode());

        CameraInfo camera = find("xxxxS_" + id);
        assertNotNull(camera);
        // The did is the shipped id upper-cased, and the default name is "Camera " followed by the
        // id from index 8 onward.
        assertEquals(id.toUpperCase(), camera.getDid());
        assertEquals("Camera " + id.substring(8), camera.getName());
        assertTrue(camera.isOnline());
        // These are the defaults a freshly shipped camera of model string "h30" at firmware 1.0.0
        // shows. That model string is listed as MODEL_C12.
        assertEquals("UTC GMT+0:00 offset 0", camera.getTimeZone());
        assertEquals(0, camera.getServiceStatus());
        assertFalse(camera.isPrivateShare());
        assertTrue(camera.isShutterOn());
        assertEquals(AudioFormat.G726, camera.getAudioFormat());
        assertEquals(CameraModel.MODEL_C12, camera.getCameraModel());

        // parse copies the state of a freshly fetched CameraInfo into this existing object and
        // answers true. This shows that the audio format changed in World reaches an instance
        // fetched earlier.
        World.changeAudioFormat(camera.getSrcId(), AudioFormat.G711);
        assertTrue(camera.parse(find("xxxxS_" + id)));
        assertEquals(AudioFormat.G711, camera.getAudioFormat());
    }

    @Test
    public void cameraListHoldsOnlyTheCamerasOfTheAppsProduct() {
        String owner = newOwner();
        CameraInfo own = addNewCamera("h30", "1.0.0");
        // Restarts the SDK under a second product key and secret. It waits for P2pManager to
        // report Status_Initialized before logging the same account back in.
        Closeli.uninit();
        Closeli.init(context, "product-b", "secret-b", ServerConfig.ServerType.USA);
        Sdk.await(() -> P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initialized);
        assertEquals(0, Closeli.login(owner, "pw").getCode());
        CameraInfo other = addNewCamera("h30", "1.0.0");
        // Under the second product the camera bound under the default product is absent from the
        // list, even though the account is the same.
        assertNull(find(own.getSrcId()));
        Closeli.uninit();

        // Sdk.start brings back the default product, so only the first camera is listed again.
        Sdk.start();
        assertEquals(0, Closeli.login(owner, "pw").getCode());
        assertNotNull(find(own.getSrcId()));
        assertNull(find(other.getSrcId()));
    }

    @Test
    public void addCameraByIdRefusesWhatTheServerRefuses() {
        String id = Sdk.cameraId();
        World.shipCamera(id, "key-2", "h30", "1.0.0");
        // The add is refused with 4102 when no account is logged in. Once logged in, an empty key
        // gives 4097 and a wrong key gives 20006.
        assertEquals(4102, Closeli.addCameraById(id, "key-2").getCode());
        newOwner();
        assertEquals(4097, Closeli.addCameraById(id, "").getCode());
        assertEquals(20006, Closeli.addCameraById(id, "wrong-key").getCode());
        assertEquals(0, Closeli.addCameraById(id, "key-2").getCode());
        // Binding a camera the account already holds still answers 0.
        assertEquals("already bound to this account", 0, Closeli.addCameraById(id, "key-2").getCode());

        Closeli.logout();
        newOwner();
        // A second account trying to bind an already-bound camera gets 4106, and the camera does
        // not appear in its list.
        assertEquals(4106, Closeli.addCameraById(id, "key-2").getCode());
        assertNull(find("xxxxS_" + id));
    }

    @Test
    public void addCameraByDeviceIdChecksTheActivationCodeOverP2p() {
        newOwner();
        String id = Sdk.cameraId();
        World.shipCamera(id, "code-3", "h30", "1.0.0");
        // A wrong activation code is refused with 4103 before any binding happens.
        assertEquals(4103, Closeli.addCameraByDeviceId(id, "wrong-code").getCode());

        AddCameraResult added = Closeli.addCameraByDeviceId(id, "code-3");
        assertEquals(0, added.getCode());
        // The result carries the bound camera's info, whose srcId is the prefixed id.
        assertEquals("xxxxS_" + id, added.getDeviceInfo().getSrcId());
        assertNotNull(find("xxxxS_" + id));
        // An id as short as "short" is refused with 4097.
        assertEquals(4097, Closeli.addCameraByDeviceId("short", "code-3").getCode());
    }

    @Test
    public void addCameraByQrCodeBindsTheCameraThatScannedIt() throws Exception {
        World.addAccessPoint("00:11:22:33:44:55", "HomeWiFi", "WPA2", "wifi-pass", -40);
        String id = Sdk.cameraId();
        World.shipCamera(id, "key-4", "h30", "1.0.0");
        QRCodeInfo qr = new QRCodeInfo(id, "HomeWiFi", "wifi-pass", QRCodeInfo.SecurityType.WPA2);
        // With no account logged in, the add is refused with 4102, even with a null callback.
        assertEquals(4102, Closeli.addCameraByQrCode(qr, 300, 300, null).getCode());
        newOwner();

        QRCodeInfo info = new QRCodeInfo(id, "HomeWiFi", "wifi-pass", QRCodeInfo.SecurityType.WPA2);
        // One code is expected, and the app reports the scan after the code is shown.
        assertEquals(0, addByQrCode(info, id, 1, AFTER_SHOWING));
        assertNotNull(find("xxxxS_" + id));
    }

    @Test
    public void addCameraByQrCodeEndsWithAScanReportedEarlyOrWithTheAddAlone() throws Exception {
        World.addAccessPoint("00:11:22:33:44:57", "EarlyWiFi", "WPA2", "wifi-pass", -40);
        newOwner();
        // WHILE_SHOWING reports the scan from inside the callback, and NEVER does not report it at
        // all. Both still end in code 0, so the add completes from the camera's scan alone.
        for (int report : new int[] {WHILE_SHOWING, NEVER}) {
            String id = Sdk.cameraId();
            World.shipCamera(id, "key-6", "h30", "1.0.0");
            QRCodeInfo info = new QRCodeInfo(id, "EarlyWiFi", "wifi-pass", QRCodeInfo.SecurityType.WPA2);
            assertEquals(0, addByQrCode(info, id, 1, report));
            assertNotNull(find("xxxxS_" + id));
        }
    }

    @Test
    public void addCameraByQrCodeReadsAnEncryptedTextSplitInTwoCodes() throws Exception {
        // A 150-character Wi-Fi key with encryption turned on makes the text too long for one
        // code, so the SDK shows two codes.
        String key = "k".repeat(150);
        World.addAccessPoint("00:11:22:33:44:56", "LongWiFi", "WPA2", key, -40);
        String id = Sdk.cameraId();
        World.shipCamera(id, "key-5", "h30", "1.0.0");
        newOwner();

        QRCodeInfo info = new QRCodeInfo(id, "LongWiFi", key, QRCodeInfo.SecurityType.WPA2);
        info.setEncryptType(true);
        assertEquals(0, addByQrCode(info, id, 2, AFTER_SHOWING));
        assertNotNull(find("xxxxS_" + id));
    }

    /**
     * These values tell addByQrCode when it calls onCameraScannedQrCode on the controller, if it
     * calls it at all.
     */
    private static final int AFTER_SHOWING = 0;
    private static final int WHILE_SHOWING = 1;
    private static final int NEVER = 2;

    /**
     * Adds a camera by QR code; the camera scans the codes the SDK shows, the last first. The app
     * reports the scan after the codes are shown, while it shows them, or never.
     */
    private static int addByQrCode(QRCodeInfo info, String id, int codes, int report) {
        // The references carry the controller, bitmaps and result from the adding thread and its
        // callback back to the test thread.
        AtomicReference<AddCameraByQrCodeTask.IAddCameraByQrCodeController> controller = new AtomicReference<>();
        AtomicReference<Bitmap[]> bitmaps = new AtomicReference<>();
        AtomicReference<AddCameraResult> result = new AtomicReference<>();
        // addCameraByQrCode does not return until the add ends, so it runs on its own thread. Its
        // callback hands over the bitmaps to show and the controller for reporting the scan.
        Thread adding = new Thread(() -> result.set(Closeli.addCameraByQrCode(info, 300, 300, (c, b) -> {
            bitmaps.set(b);
            controller.set(c);
            if (report == WHILE_SHOWING) {
                c.onCameraScannedQrCode();
            }
        })));
        adding.start();
        // Scanning starts only after the callback has run and the adding thread sits in a timed
        // wait, so the camera's scans arrive while the SDK is waiting for them.
        Sdk.await(() -> controller.get() != null && adding.getState() == Thread.State.TIMED_WAITING);
        assertEquals(codes, bitmaps.get().length);
        if (report == AFTER_SHOWING) {
            controller.get().onCameraScannedQrCode();
        }
        // Scans from the last index down to 0. With codes = 2, the camera scans bitmaps[1] and
        // then bitmaps[0]. World.scanQrCode must answer true for each scan.
        for (int i = codes - 1; i >= 0; i--) {
            assertTrue(World.scanQrCode(id, bitmaps.get()[i]));
        }
        // Waits for the add thread to store its result, then answers that result's code.
        Sdk.await(() -> result.get() != null);
        return result.get().getCode();
    }

    @Test
    public void addCameraByQrCodeNeedsAProductKey() {
        Closeli.uninit();
        try {
            // init throws InvalidParameterException for an empty product key. If it did not throw,
            // fail would raise an AssertionError that the catch below does not take.
            Closeli.init(context, "", "secret", ServerConfig.ServerType.USA);
            fail("an empty product key is refused");
        } catch (java.security.InvalidParameterException expected) {
            QRCodeInfo qr = new QRCodeInfo(Sdk.cameraId(), "HomeWiFi", "wifi-pass", QRCodeInfo.SecurityType.WPA2);
            // With no usable product key in place, the QR add answers 4100.
            assertEquals(4100, Closeli.addCameraByQrCode(qr, 300, 300, null).getCode());
        }
    }

    @Test
    public void addCameraBySmartLinkBindsTheCameraThatHeardIt() {
        String id = Sdk.cameraId();
        World.shipCamera(id, "key-5", "h30", "1.0.0");
        SmartLinkInfo info = new SmartLinkInfo(id, "HomeWiFi", "wifi-pass", QRCodeInfo.SecurityType.WPA2);
        // Without a login, the smart-link add is refused with 4102, the same as the other add
        // paths.
        assertEquals(4102, Closeli.addCameraBySmartLink(info).getCode());
        newOwner();
        AddCameraResult added = Closeli.addCameraBySmartLink(new SmartLinkInfo(id, "HomeWiFi", "wifi-pass",
                QRCodeInfo.SecurityType.WPA2));
        assertEquals(0, added.getCode());
        // getDeviceId answers the prefixed srcId, not the shipped id.
        assertEquals("xxxxS_" + id, added.getDeviceId());
        assertNotNull(find("xxxxS_" + id));
    }

    @Test
    public void listenerHearsPresenceAndServerPushesUntilUnregistered() {
        String owner = newOwner();
        Recorder recorder = new Recorder();
        // The listener is registered before the camera is added, so it hears both the AddNewCamera
        // push and the first online event.
        Closeli.registerCameraMessageListener(recorder);
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        String srcId = camera.getSrcId();
        Sdk.await(() -> recorder.has("AddNewCamera " + srcId) && recorder.has("online " + srcId));

        World.plugCamera(srcId, false);
        Sdk.await(() -> recorder.has("offline " + srcId));
        // Paying plan 601 pushes CloseliServiceUpgraded, and expiring it pushes
        // CloseliServiceExpired. Both carry the srcId.
        World.offerPlan(Sdk.PRODUCT, 601, 7, 0);
        World.payPlan(srcId, 601);
        Sdk.await(() -> recorder.has("CloseliServiceUpgraded " + srcId));
        World.expirePlan(srcId);
        Sdk.await(() -> recorder.has("CloseliServiceExpired " + srcId));
        // A password change pushes ChangePassword with a null body, hence the "ChangePassword
        // null" text.
        assertEquals(0, Closeli.changePassword(context, owner, "pw", "pw2").getCode());
        Sdk.await(() -> recorder.has("ChangePassword null"));
        assertEquals(0, Closeli.removeCamera(camera).getCode());
        Sdk.await(() -> recorder.has("DeleteCamera " + srcId));

        // Once the listener is unregistered, the second camera going offline must not reach the
        // recorder. The test first waits until P2pManager itself sees the camera offline, so the
        // absence is not a matter of timing.
        Closeli.unreigsterCameraMessageListener(recorder);
        CameraInfo second = addNewCamera("h30", "1.0.0");
        World.plugCamera(second.getSrcId(), false);
        Sdk.await(() -> !P2pManager.isCameraOnline(second.getSrcId()));
        assertFalse(recorder.heard.toString(), recorder.has("offline " + second.getSrcId()));
    }

    @Test
    public void removeCameraIsTheOwnersAndEndsItsShares() {
        String owner = newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        String sharee = Sdk.unique("sharee");
        // Passing false here leaves the owner's session active, and the shareTo call below runs as
        // the owner.
        Closeli.register(sharee, "pw", false);
        shareTo(camera.getDid(), sharee);
        Closeli.logout();

        assertEquals(0, Closeli.login(sharee, "pw").getCode());
        CameraInfo shared = find(camera.getSrcId());
        // To the sharee the camera is listed as a private share. Trying to remove it is refused
        // with 20002.
        assertTrue(shared.isPrivateShare());
        assertEquals(20002, Closeli.removeCamera(shared).getCode());
        Closeli.logout();

        assertEquals(0, Closeli.login(owner, "pw").getCode());
        // The owner's removal also takes the camera out of the sharee's list, as the last find
        // shows.
        assertEquals(0, Closeli.removeCamera(camera).getCode());
        assertNull(find(camera.getSrcId()));
        Closeli.logout();
        assertEquals(0, Closeli.login(sharee, "pw").getCode());
        assertNull(find(camera.getSrcId()));
    }

    private static ShareCameraToUsersResult shareTo(String did, String... users) {
        // The done flag, not a null check on the result, ends the wait, because the callback can
        // hand over a null result. The sharee's own share attempt below answers null.
        AtomicReference<ShareCameraToUsersResult> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        Closeli.ShareCameraToUsers(did, users, r -> {
            result.set(r);
            done.set(true);
        });
        Sdk.await(done::get);
        return result.get();
    }

    private static List<String> shareList(String did) {
        AtomicReference<ShareCameraGetShareListResult> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // Uses the same done-flag wait. A null result yields an empty list, so a refused call
        // reads as having no sharees.
        Closeli.ShareCameraGetShareList(did, r -> {
            result.set(r);
            done.set(true);
        });
        Sdk.await(done::get);
        List<String> names = new ArrayList<String>();
        if (result.get() != null) {
            for (ShareDeviceUserInfo user : result.get().getmPrivateShareList()) {
                names.add(user.account);
            }
        }
        return names;
    }

    private static int cancel(boolean byOwner, String did, String account) {
        AtomicReference<ShareCameraCancelShareResult> result = new AtomicReference<>();
        // With byOwner set, the owner withdraws the share from a user. Otherwise the sharee drops
        // the share it got from the owner. Both answer getmCancelRet, which is 0 on success here.
        if (byOwner) {
            Closeli.cancelShareCameraToUser(did, account, result::set);
        } else {
            Closeli.cancelShareCameraFromUser(did, account, result::set);
        }
        Sdk.await(() -> result.get() != null);
        return result.get().getmCancelRet();
    }

    @Test
    public void sharesReachTheShareeUntilEitherSideCancels() {
        String owner = newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        String sharee = Sdk.unique("sharee");
        Closeli.register(sharee, "pw", false);
        // Sharing with one user answers one share-device entry, and the owner's share list then
        // names exactly that user.
        assertEquals(1, shareTo(camera.getDid(), sharee).getShareDeviceInfos().length);
        assertEquals(Arrays.asList(sharee), shareList(camera.getDid()));
        Closeli.logout();

        assertEquals(0, Closeli.login(sharee, "pw").getCode());
        assertTrue(find(camera.getSrcId()).isPrivateShare());
        assertNull("only the owner shares", shareTo(camera.getDid(), owner));
        // When the sharee cancels, the camera leaves the sharee's list, and the owner's share list
        // is empty afterwards.
        assertEquals(0, cancel(false, camera.getDid(), owner));
        assertNull(find(camera.getSrcId()));
        Closeli.logout();

        assertEquals(0, Closeli.login(owner, "pw").getCode());
        assertTrue(shareList(camera.getDid()).isEmpty());
        // The owner shares again and then withdraws the share, which empties the list once more.
        shareTo(camera.getDid(), sharee);
        assertEquals(0, cancel(true, camera.getDid(), sharee));
        assertTrue(shareList(camera.getDid()).isEmpty());
    }

    @Test
    public void publicShareIsListedForTheProduct() {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        // A public share answers a URL and a share id for the camera.
        ShareCameraPublicResult shared = Closeli.shareCameraToPublic(camera);
        assertEquals(0, shared.getCode());
        PublicCameraInfo info = shared.getPublicCameraInfo();
        assertNotNull(info.getPublicUrl());
        assertNotNull(info.getShareId());

        boolean listed = false;
        for (PublicCameraInfo pub : Closeli.getPublicCameraList().getPublicCameraList()) {
            // The |= accumulates across the whole list, so any entry matching both srcId and URL
            // passes, wherever it sits.
            listed |= pub.getSrcId().equals(camera.getSrcId()) && info.getPublicUrl().equals(pub.getPublicUrl());
        }
        assertTrue(listed);
    }

    @Test
    public void plansOnOfferAreFilteredAndAPaidPlanShowsInTheDetails() {
        newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        // Three plans are offered: 701 for this product with last argument 0, 702 with -1, and 703
        // for another product. Only 701 comes back as available.
        World.offerPlan(Sdk.PRODUCT, 701, 7, 0);
        World.offerPlan(Sdk.PRODUCT, 702, 30, -1);
        World.offerPlan("product-z", 703, 14, 0);
        GetAvailableCloseliServiceResult available = Closeli.getAvailableCloseliServices(camera);
        assertEquals(0, available.getCode());
        List<Integer> ids = new ArrayList<Integer>();
        for (ServicePurInfo plan : available.getAvailableList()) {
            ids.add(plan.iServiceID);
        }
        assertTrue(ids.contains(701));
        assertFalse(ids.contains(702));
        assertFalse(ids.contains(703));
        // Before any payment, the details call answers -1.
        assertEquals("unpaid", -1, Closeli.getCloseliServiceDetailsInfo(camera).getCode());

        World.payPlan(camera.getSrcId(), 701);
        // A re-fetched CameraInfo shows service status 1 and the plan's 7 days after paying 701.
        CameraInfo paid = find(camera.getSrcId());
        assertEquals(1, paid.getServiceStatus());
        assertEquals(7, paid.getServiceDays());
        GetCloseliServiceDetailsResult details = Closeli.getCloseliServiceDetailsInfo(paid);
        assertEquals(0, details.getCode());
        assertEquals(701, details.getServiceList().get(0).iServiceID);
    }

    @Test
    public void checkCameraUpdateFindsNewerFirmwareAndTheCameraInstallsIt() throws Exception {
        newOwner();
        // Suffixing the model with a fresh camera id confines the firmware release to this one
        // camera.
        String model = "k003-" + Sdk.cameraId();
        CameraInfo old = addNewCamera(model, "1.0.0");
        CameraInfo current = addNewCamera("h30-" + Sdk.cameraId(), "1.0.0");
        World.releaseFirmware(model, "1.2.0");
        // Answers one entry per camera in input order: old gets 1.2.0, and current has no update.
        List<CameraUpdateInfo> updates = Closeli.checkCameraUpdate(Arrays.asList(old, current));
        assertEquals(CameraUpdateInfo.UpdateType.Available, updates.get(0).getUpdateType());
        assertEquals("1.2.0", updates.get(0).getNewFirmwareVersion());
        assertEquals(CameraUpdateInfo.UpdateType.NotAvailable, updates.get(1).getUpdateType());
        // Starting an update before any update info is set gives 4108. Starting one with info that
        // says NotAvailable gives 4109.
        assertEquals(4108, old.startCameraUpdate(1000));
        current.setCameraUpdateInfo(updates.get(1));
        assertEquals(4109, current.startCameraUpdate(1000));

        Recorder recorder = new Recorder();
        Closeli.registerCameraMessageListener(recorder);
        old.setCameraUpdateInfo(updates.get(0));
        // Sdk.offMain runs the update start away from the main looper, with a 30000 timeout.
        assertEquals(0, (int) Sdk.offMain(() -> old.startCameraUpdate(30000)));
        // Progress pushes must show a positive total size, and then an XmppSettingsRequest push
        // with request 0x1002 must arrive.
        Sdk.await(() -> {
            DownloadProgressInfo progress = recorder.body(DownloadProgressInfo.class);
            return progress != null && progress.getTotalSize() > 0;
        });
        Sdk.await(() -> recorder.body(XmppSettingsRequest.class) != null);
        assertEquals(0x1002, recorder.body(XmppSettingsRequest.class).getRequest());
        // After the install, the camera runs 1.2.0, so a fresh check finds nothing newer.
        assertEquals(CameraUpdateInfo.UpdateType.NotAvailable,
                Closeli.checkCameraUpdate(Arrays.asList(old)).get(0).getUpdateType());
    }
}
