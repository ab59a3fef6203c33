package com.arcsoft.world;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in world (stubs/): the firmware the update server offers for each camera model.
 */
public final class Firmware {
    private static final List<Release> releases = new ArrayList<Release>();

    private Firmware() {
    }

    /** One firmware version of a model, where to download it and its checksum. */
    public static final class Release {
        public final String model;
        public final String version;
        public final String url;
        public final String checksum;

        Release(String model, String version) {
            this.model = model;
            this.version = version;
            this.url = Recordings.server() + "/firmware/" + model + "/" + version + ".bin";
            this.checksum = Integer.toHexString(url.hashCode());
        }
    }

    static synchronized void release(String model, String version) {
        releases.add(new Release(model, version));
    }

    /** The newest release of a model, or null. */
    public static synchronized Release newest(String model) {
        Release best = null;
        for (Release r : releases) {
            if (r.model.equalsIgnoreCase(model) && (best == null || newer(r.version, best.version))) {
                best = r;
            }
        }
        return best;
    }

    /** Compares dotted versions number by number. */
    public static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
