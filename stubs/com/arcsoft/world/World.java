package com.arcsoft.world;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in world (stubs/): the one setup class through which tests and the example make the
 * world the stand-ins share, as a factory ships a camera, a phone receives a code or a camera
 * records. Nothing else in stubs/ is meant for them.
 */
public final class World {
    private static final List<String[]> accessPoints = new ArrayList<String[]>();

    private World() {
    }

    /**
     * Ships a camera: a 12-character id, its activation key, model and firmware version. It is
     * powered and joins the first access point, or a wired network without one; the source id is "xxxxS_" and the id.
     */
    public static String shipCamera(String id12, String activationKey, String model, String firmware) {
        Camera camera = new Camera(id12, activationKey, model, firmware);
        synchronized (World.class) {
            camera.network = accessPoints.isEmpty() ? "wired" : accessPoints.get(0)[1];
        }
        Cloud.addCamera(camera);
        Net.sync();
        return camera.srcId;
    }

    /** Puts up a Wi-Fi access point the cameras can see and join with its key. */
    public static synchronized void addAccessPoint(String bssid, String ssid, String encryption, String key, int signal) {
        for (int i = accessPoints.size() - 1; i >= 0; i--) {
            if (accessPoints.get(i)[1].equals(ssid)) {
                accessPoints.remove(i);
            }
        }
        accessPoints.add(new String[] {bssid, ssid, encryption, key, String.valueOf(signal)});
    }

    /** Switches a camera's power; it goes offline while unplugged. */
    public static void plugCamera(String cameraId, boolean powered) {
        Cloud.camera(cameraId).power(powered);
    }

    /** The camera switches to or from battery power and tells its viewers (request 1830). */
    public static void switchBattery(String cameraId, boolean battery, int value) {
        Camera camera = Cloud.camera(cameraId);
        camera.profile.bBatteryMode = battery;
        camera.pushRequest(1830, -1, params("batteryMode", battery ? 1 : 0, "batteryValue", value));
    }

    /** Someone opens or closes the camera's mechanical shutter; the camera tells its viewers (1793/69). */
    public static void moveShutter(String cameraId, boolean open) {
        Camera camera = Cloud.camera(cameraId);
        camera.profile.bMechicalShutter = open;
        camera.pushRequest(1793, 69, params("value", open ? 1 : 0));
    }

    /** The camera encodes its sound in another format from now on; the device list tells it. */
    public static void changeAudioFormat(String cameraId, int format) {
        Cloud.camera(cameraId).audioFormat = format;
    }

    /** The camera reports its status over a connection it opens to its viewers (1813). */
    public static void reportStatus(String cameraId, int status) {
        Net.connectFrom(Cloud.camera(cameraId), Camera.ints(1813, status));
    }

    /** The camera reports its clock over a connection it opens to its viewers (1819). */
    public static void reportTime(String cameraId, long time) {
        Net.connectFrom(Cloud.camera(cameraId), ByteBuffer.allocate(12).putInt(1819).putLong(time).array());
    }

    private static JSONObject params(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The camera reads a QR code held in front of it and sets itself up with it a moment later. */
    public static boolean scanQrCode(String cameraId, Bitmap qrCode) {
        final Camera camera = Cloud.camera(cameraId);
        int[] pixels = new int[qrCode.getWidth() * qrCode.getHeight()];
        qrCode.getPixels(pixels, 0, qrCode.getWidth(), 0, 0, qrCode.getWidth(), qrCode.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        try {
            final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qrCode.getWidth(), qrCode.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            Net.later(300, new Runnable() {
                @Override
                public void run() {
                    camera.setUp(text);
                }
            });
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }

    /** Offers a cloud plan for a product; a negative status marks one that may not be bought. */
    public static void offerPlan(String productKey, int serviceId, int days, int status) {
        Cloud.offerPlan(productKey, serviceId, days, status);
    }

    /** Billing's answer for a camera whose plan was paid: the server upgrades it and says so. */
    public static void payPlan(String cameraId, int serviceId) {
        Camera camera = Cloud.camera(cameraId);
        camera.serviceId = serviceId;
        camera.dvrDays = Cloud.plan(serviceId).days;
        camera.serviceStatus = 1;
        Net.push(camera.owner, "{\"action\":\"upgrade\",\"deviceid\":\"" + camera.srcId + "\",\"serviceid\":" + serviceId + "}");
    }

    /** A camera's plan runs out; the server says so. */
    public static void expirePlan(String cameraId) {
        Camera camera = Cloud.camera(cameraId);
        camera.serviceStatus = 0;
        camera.dvrDays = 0;
        Net.push(camera.owner, "{\"action\":\"expired\",\"deviceid\":\"" + camera.srcId + "\"}");
    }

    /**
     * The camera uploads a recorded section on the 720p channel (2), with an event of the given
     * type (such as "1", motion) when the type is not null.
     */
    public static void recordToCloud(String cameraId, String eventType, long start, long end) {
        Recordings.record(Cloud.camera(cameraId), false, eventType, 2, start, end);
    }

    /** The camera records a section, with an event when the type is not null, on its SD card. */
    public static void recordToSdCard(String cameraId, String eventType, long start, long end) {
        Recordings.record(Cloud.camera(cameraId), true, eventType, 2, start, end);
    }

    /** The push server sends a notification about a camera to its viewers' registered devices. */
    public static void sendNotification(String cameraId, String title, String content) throws Exception {
        Push.notify(Cloud.camera(cameraId), title, content);
    }

    /** An account's device registrations as the push server records them: "flag pushId receiving|off". */
    public static List<String> pushRegistrations(String account) {
        List<String> list = new ArrayList<String>();
        for (Push.Registration r : Push.registrations()) {
            if (r.account.matches(account)) {
                list.add(r.flag + " " + r.pushId + " " + (r.receive ? "receiving" : "off"));
            }
        }
        return list;
    }

    /** How loud it is at the phone, in decibels, for its microphone. */
    public static void soundAtPhone(int decibel) {
        Media.soundLevel = decibel;
    }

    /** The update server offers a firmware version for a camera model. */
    public static void releaseFirmware(String model, String version) {
        Firmware.release(model, version);
    }

    /** The code last sent to a phone number. */
    public static String captchaSentTo(String phone) {
        return Cloud.captcha(phone);
    }

    /** Whether the account receives the newsletter, as the mailing list shows it. */
    public static boolean newsletterSubscribed(String account) {
        Cloud.Account a = Cloud.account(account);
        return a != null && a.subscribed;
    }

    /** Takes the P2P sign-in service down (its logins time out) or brings it back. */
    public static void p2pSignInDown(boolean down) {
        Net.signInDown = down;
    }

    static synchronized JSONArray accessPoints(String connected) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] ap : accessPoints) {
            list.put(new JSONObject().put("bssid", ap[0]).put("ssid", ap[1]).put("encryption", ap[2])
                    .put("signal", Integer.parseInt(ap[4])).put("bConnected", ap[1].equals(connected) ? 1 : 0));
        }
        return list;
    }

    /** Joins the camera to an access point when the key fits. */
    static boolean join(Camera camera, String ssid, String key) {
        synchronized (World.class) {
            for (String[] ap : accessPoints) {
                if (ap[1].equals(ssid) && ap[3].equals(key)) {
                    camera.network = ssid;
                    return true;
                }
            }
        }
        return false;
    }
}
