package com.arcsoft.world;

import android.util.Base64;

import com.arcsoft.closeli.utils.EncryptUtils;
import com.arcsoft.esd.Profile;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.ImageIO;

/**
 * Stand-in world (stubs/): a simulated camera with what the account server keeps of it (owner,
 * shares, plan, settings profile). It answers the JSON camera messages and the binary P2P sessions
 * from the state it holds, as HANDBOOK's protocol facts describe. No real device.
 */
public final class Camera {
    static final int RESPONSE_INVALID_PARAMS = 0xC0000100;
    static final int RESPONSE_NOT_SUPPORT = 0xC0000101;
    static final int RESPONSE_AUTHENTICATION_FAILED = 0xC0000103;
    static final int RESPONSE_ALREADY_UP_TO_DATE = 0xC0000104;
    /** Degrees a single PTZ step moves, and degrees per second of a continuous move. */
    static final int PTZ_STEP = 10;
    static final int PTZ_SPEED = 20;

    public final String id12;
    public final String srcId;
    public final String key;
    public final String model;
    public volatile String firmware;
    public volatile int audioFormat = 1;

    public volatile Cloud.Account owner;
    public final Set<Cloud.Account> sharees = new CopyOnWriteArraySet<Cloud.Account>();
    public volatile String productKey;
    public volatile String publicShareId;
    public volatile int serviceId = -1;
    public volatile int serviceStatus;
    public volatile int dvrDays;
    public final Profile profile = new Profile();

    volatile boolean powered = true;
    volatile String network;
    volatile int pan;
    volatile int tilt;
    private int moveDirection;
    private long moveStart;
    private int sequence = 1;
    private String lastSetupText;
    private String[] headerPart;
    private String[] wifiPart;

    Camera(String id12, String key, String model, String firmware) {
        this.id12 = id12.toLowerCase();
        this.srcId = "xxxxS_" + this.id12;
        this.key = key;
        this.model = model;
        this.firmware = firmware;
        profile.sTitle = "Camera " + this.id12.substring(8);
        profile.iStatus = 1;
        profile.bMechicalShutter = true;
        profile.sTimeZone = "UTC GMT+0:00 offset 0";
    }

    public String did() {
        return id12.toUpperCase();
    }

    /** Bound cameras carry their owner's prefix in front of the source id. */
    public String fullId() {
        Cloud.Account o = owner;
        return o == null ? srcId : o.jidPrefix() + "/" + srcId;
    }

    public String network() {
        return network;
    }

    public boolean isOnline() {
        return powered && network != null;
    }

    public boolean mayView(Cloud.Account account) {
        return account != null && (account == owner || sharees.contains(account));
    }

    /** Binds the camera to an account and answers the push error code, or 0 once bound. */
    public int bind(Cloud.Account account, String product) {
        synchronized (this) {
            if (owner == account) {
                return Cloud.ALREADY_BOUND;
            }
            if (owner != null) {
                return Cloud.BOUND_ELSEWHERE;
            }
            owner = account;
            productKey = product;
        }
        Net.sync();
        return 0;
    }

    public void unbind() {
        synchronized (this) {
            owner = null;
            publicShareId = null;
            sharees.clear();
        }
        Net.sync();
    }

    /**
     * Binds itself to the account written in a QR or smart-link text, then joins its network. An
     * encrypted text is decrypted with the key the SDK and its cameras share; a header part ("1" +
     * id) and a Wi-Fi part ("2" + id) are kept until both are scanned, then read as one text.
     */
    void setUp(String text) {
        if (part(text.split("\n")[0]) < 0) {
            try {
                text = EncryptUtils.decrypt(text);
            } catch (RuntimeException e) {
                return;
            }
        }
        String[] lines = text.split("\n");
        synchronized (this) {
            int part = part(lines[0]);
            if (part == 1 && lines.length >= 4) {
                headerPart = lines;
            } else if (part == 2 && lines.length >= 3) {
                wifiPart = lines;
            }
            if (part > 0 && headerPart != null && wifiPart != null) {
                lines = new String[] {headerPart[0].substring(1), headerPart[1], headerPart[2], wifiPart[1], wifiPart[2], headerPart[3]};
                text = String.join("\n", lines);
                headerPart = null;
                wifiPart = null;
            }
            if (lines.length < 6 || part(lines[0]) != 0 || text.equals(lastSetupText)) {
                return;
            }
            lastSetupText = text;
        }
        final Cloud.Account account = Cloud.account(lines[1]);
        String credential = reveal(lines[2]);
        if (account == null || !(credential.equals(account.password) || credential.equals(account.shortToken))) {
            return;
        }
        World.join(this, lines[3], reveal(lines[4]));
        final int code = bind(account, Cloud.product);
        Net.push(account, code == 0 ? "{\"action\":\"insert\",\"deviceid\":\"" + srcId + "\"}"
                : "{\"action\":\"insert_error\",\"deviceid\":\"" + srcId + "\",\"errorcode\":" + code + "}");
    }

    /** Which part a setup text's first line starts: 0 a whole text, 1 a header, 2 a Wi-Fi part, -1 none of this camera. */
    private int part(String first) {
        if (first.equalsIgnoreCase(id12) || first.equalsIgnoreCase(srcId)) {
            return 0;
        }
        String id = first.isEmpty() ? first : first.substring(1);
        boolean mine = id.equalsIgnoreCase(id12) || id.equalsIgnoreCase(srcId);
        return mine && (first.charAt(0) == '1' || first.charAt(0) == '2') ? first.charAt(0) - '0' : -1;
    }

    /** Undoes the shift a QR text applies to a secret; its last character holds the offset. */
    static String reveal(String shifted) {
        if (shifted.isEmpty()) {
            return shifted;
        }
        int offset = shifted.charAt(shifted.length() - 1) - 33;
        byte[] data = shifted.substring(0, shifted.length() - 1).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            int position = data.length * data.length + offset * i;
            for (int c = 33; c <= 126 && data[i] >= 33 && data[i] <= 126; c++) {
                int moved = c + position > 126 ? 33 + (position - (126 - c)) % 94 : c + position;
                if (moved == data[i]) {
                    data[i] = (byte) c;
                    break;
                }
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public void power(boolean on) {
        powered = on;
        Net.sync();
    }

    /** The current picture: a small JPEG whose colour follows the lens position. */
    public synchronized byte[] picture() {
        settleMove();
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(frameColor() & 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    /** The colour of the current frame, from the pan and tilt. */
    public int frameColor() {
        return 0xff000000 | ((pan * 2 + 128) & 0xff) << 16 | ((tilt * 2 + 128) & 0xff) << 8 | 0x40;
    }

    private void settleMove() {
        if (moveDirection != 0) {
            int degrees = (int) ((System.currentTimeMillis() - moveStart) * PTZ_SPEED / 1000);
            step(moveDirection, degrees);
            moveStart = System.currentTimeMillis();
        }
    }

    private void step(int direction, int degrees) {
        if (direction == 1) {
            pan = Math.max(-90, pan - degrees);
        } else if (direction == 2) {
            pan = Math.min(90, pan + degrees);
        } else if (direction == 3) {
            tilt = Math.min(45, tilt + degrees);
        } else if (direction == 4) {
            tilt = Math.max(-45, tilt - degrees);
        }
    }

    /** Answers one JSON camera message; null when it needs no answer. */
    String handle(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject content = json.getJSONObject("msgContent");
            int request = content.optInt("request", -1);
            int sub = content.optInt("subRequest", -1);
            JSONObject params = content.optJSONObject("requestParams");
            Object result;
            synchronized (this) {
                result = act(request, sub, params == null ? new JSONObject() : params);
            }
            int code = result instanceof Integer ? (Integer) result : 0;
            JSONObject reply = new JSONObject();
            reply.put("msgSession", json.optInt("msgSession"));
            reply.put("msgSequence", nextSequence());
            reply.put("msgCategory", "camera");
            reply.put("msgTimeStamp", System.currentTimeMillis());
            JSONObject answer = new JSONObject();
            answer.put("response", code);
            answer.put("responseRequest", request);
            answer.put("responseSubRequest", sub);
            if (!(result instanceof Integer)) {
                answer.put("responseParams", result);
            }
            reply.put("msgContent", answer);
            afterReply(request);
            return reply.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized int nextSequence() {
        return sequence++;
    }

    /** Does what a request asks; answers its code, or the response parameters on success. */
    private Object act(int request, int sub, JSONObject params) throws Exception {
        switch (request) {
            case 1792:
                if (sub == 16) {
                    return World.accessPoints(network);
                } else if (sub == 81) {
                    settleMove();
                    return new JSONObject().put("pan", pan).put("tilt", tilt);
                }
                return RESPONSE_NOT_SUPPORT;
            case 1793:
                return set(sub, params);
            case 8193:
                String text = new String(Base64.decode(params.optString("value"), Base64.NO_WRAP), StandardCharsets.UTF_8);
                return new JSONObject().put("value", Base64.encodeToString(("received: " + text).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            case 1825:
                return params.optString("path").isEmpty() || params.optString("name").isEmpty() ? RESPONSE_INVALID_PARAMS : 0;
            case 1829:
            case 1831:
                return 0;
            case 4097:
                return update(params.optString("url"), params.optString("checksum"));
            default:
                return RESPONSE_NOT_SUPPORT;
        }
    }

    /**
     * Downloads the newest firmware of its model when url and checksum are those of it: progress
     * (4097 replies with size and totalSize) reaches every viewer, then the finished status (4098),
     * and the camera restarts with the new firmware.
     */
    private int update(String url, String checksum) {
        final Firmware.Release release = Firmware.newest(model);
        if (release == null || !Firmware.newer(release.version, firmware)) {
            return RESPONSE_ALREADY_UP_TO_DATE;
        }
        if (!release.url.equals(url) || !release.checksum.equals(checksum)) {
            return RESPONSE_AUTHENTICATION_FAILED;
        }
        final int total = Recordings.FIRMWARE_SIZE;
        for (int step = 1; step <= 4; step++) {
            final int size = total * step / 4;
            Net.later(step * 50, new Runnable() {
                @Override
                public void run() {
                    try {
                        pushReply(4097, new JSONObject().put("size", size).put("totalSize", total));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        Net.later(250, new Runnable() {
            @Override
            public void run() {
                firmware = release.version;
                try {
                    pushRequest(4098, -1, new JSONObject().put("value", 0));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                afterReply(1829);
            }
        });
        return 0;
    }

    /** A reply the camera pushes to every viewer without being asked again. */
    private void pushReply(int request, JSONObject params) throws Exception {
        JSONObject json = new JSONObject();
        json.put("msgSession", 0);
        json.put("msgSequence", nextSequence());
        json.put("msgCategory", "camera");
        json.put("msgTimeStamp", System.currentTimeMillis());
        json.put("msgContent", new JSONObject().put("response", 0).put("responseRequest", request)
                .put("responseParams", params));
        Net.pushFrom(this, json.toString());
    }

    private Object set(int sub, JSONObject params) {
        switch (sub) {
            case 5:
                settleMove();
                int direction = params.optInt("value");
                if (direction == 0) {
                    pan = 0;
                    tilt = 0;
                } else {
                    step(direction, PTZ_STEP);
                }
                return 0;
            case 82:
                settleMove();
                moveDirection = params.optInt("value");
                moveStart = System.currentTimeMillis();
                return 0;
            case 81:
                moveDirection = 0;
                pan = Math.max(-90, Math.min(90, params.optInt("pan")));
                tilt = Math.max(-45, Math.min(45, params.optInt("tilt")));
                return 0;
            case 17:
                return World.join(this, params.optString("ssid"), params.optString("key")) ? 0 : RESPONSE_AUTHENTICATION_FAILED;
            case 87:
                Recordings.delete(this, true, 0, Long.MIN_VALUE, Long.MAX_VALUE);
                return 0;
            case 68:
                int ratio = params.optInt("ratio");
                return ratio < 1000 || ratio > 8000 ? RESPONSE_INVALID_PARAMS : 0;
            default:
                return RESPONSE_NOT_SUPPORT;
        }
    }

    private void afterReply(int request) {
        if (request == 1829) {
            power(false);
            Net.later(200, new Runnable() {
                @Override
                public void run() {
                    power(true);
                }
            });
        } else if (request == 1831) {
            power(false);
        }
    }

    /** Serves one binary session: thumbnail, password and account requests. */
    void serve(Net.Session session) {
        while (true) {
            byte[] head = session.toCamera.read(4, 60000);
            if (head == null) {
                return;
            }
            int command = ByteBuffer.wrap(head).getInt();
            if (command == 1809) {
                if (session.toCamera.read(8, 30000) == null) {
                    return;
                }
                byte[] image = picture();
                session.toApp.write(ints(34577, 1, image.length));
                session.toApp.write(image);
            } else if (command == 1792 || command == 1793) {
                if (session.toCamera.read(12, 30000) == null) {
                    return;
                }
                if (command == 1792) {
                    byte[] password = new byte[256];
                    byte[] k = key.getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(k, 0, password, 0, k.length);
                    session.toApp.write(ints(34560));
                    session.toApp.write(password);
                } else {
                    session.toApp.write(ints(34561));
                    byte[] message = session.toCamera.read(532, 30000);
                    if (message == null) {
                        return;
                    }
                    String account = text(message, 0, 256);
                    String password = text(message, 256, 256);
                    Cloud.Account a = Cloud.account(account);
                    boolean ok = a != null && Cloud.checkPassword(a, password) == Cloud.OK;
                    if (ok) {
                        bind(a, Cloud.product);
                    }
                    session.toApp.write(ints(ok ? 34561 : 0));
                }
            } else {
                return;
            }
        }
    }

    static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static String text(byte[] data, int offset, int max) {
        int end = offset;
        while (end < offset + max && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** A message the camera pushes by itself, with sequence 0 as a request. */
    void pushRequest(int request, int sub, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("msgSession", 0);
            json.put("msgSequence", 0);
            json.put("msgCategory", "camera");
            json.put("msgTimeStamp", System.currentTimeMillis());
            JSONObject content = new JSONObject();
            content.put("request", request);
            content.put("subRequest", sub);
            content.put("requestParams", params);
            json.put("msgContent", content);
            Net.pushFrom(this, json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
