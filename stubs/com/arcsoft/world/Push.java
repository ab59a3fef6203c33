package com.arcsoft.world;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in world (stubs/): the push server's device registrations. A notification for a camera
 * goes to its viewers' registrations that receive; those made with flag 8 (the phone's P2P id) get
 * it over P2P, as upnsNoti.
 */
public final class Push {
    private static final List<Registration> registrations = new ArrayList<Registration>();
    private static int nextDeviceId = 301;

    private Push() {
    }

    /** One device registration. */
    public static final class Registration {
        public final int deviceId;
        public final Cloud.Account account;
        public final String pushId;
        public int flag;
        public boolean receive;

        Registration(int deviceId, Cloud.Account account, String pushId) {
            this.deviceId = deviceId;
            this.account = account;
            this.pushId = pushId;
        }
    }

    /** Registers a push id, or updates its registration; answers the device id. */
    public static synchronized int register(Cloud.Account account, String pushId, int flag, boolean receive) {
        Registration found = null;
        for (Registration r : registrations) {
            if (r.pushId.equals(pushId) && r.account == account) {
                found = r;
            }
        }
        if (found == null) {
            found = new Registration(nextDeviceId++, account, pushId);
            registrations.add(found);
        }
        found.flag = flag;
        found.receive = receive;
        return found.deviceId;
    }

    public static synchronized List<Registration> registrations() {
        return new ArrayList<Registration>(registrations);
    }

    static void notify(Camera camera, String title, String content) throws JSONException {
        String body = new JSONObject().put("action", "upnsNoti").put("DeviceID", camera.srcId).put("title", title)
                .put("context", content).toString();
        for (Registration r : registrations()) {
            if (r.receive && r.flag == 8 && camera.mayView(r.account)) {
                Net.Node node = Net.nodeOf(r.pushId);
                if (node != null) {
                    Net.deliver(node, "upns", body);
                }
            }
        }
    }
}
