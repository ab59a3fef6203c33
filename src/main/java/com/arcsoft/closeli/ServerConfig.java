/*
 * Holds process-wide server settings in static fields: a ServerUrls object that supplies the API
 * host, the relay lookup URL and the OAuth host for the chosen region, the matching ServerType,
 * and the two timeline versions. setServers swaps the URL object and the type together, and the
 * getters return whatever was last set, starting from the USA set. Port, channels and timeout are
 * fixed values returned by methods.
 */
package com.arcsoft.closeli;

import com.arcsoft.closeli.utils.DirectoryUtils;

import java.io.File;

public class ServerConfig {
    /**
     * Starts as the USA set; only setServers replaces it.
     */
    private static ServerUrls serverUrls = new UsaUrls();

    /**
     * Default 2 holds until setTimelineVersion changes it; the setter accepts only 1 or 2.
     */
    private static int timelineVersion = 2;

    /**
     * Default 1, unlike timelineVersion's default of 2.
     */
    private static int timelineEventVersion = 1;

    /**
     * Kept in step with serverUrls by setServers so getServer always names the set in use.
     */
    private static ServerType serverType = ServerType.USA;

    private static String keyValueFormat = "%s = %s%s";

    public static String getCloudServer() {
        return serverUrls.getApiServer();
    }

    public static int getCloudChannel() {
        return 1;
    }

    public static long getCloudTimeout() {
        return 60;
    }

    public static String getLookupHost() {
        return serverUrls.getRelayServer();
    }

    /**
     * Returned as a String, not an int, so callers use it as text.
     */
    public static String getLookupPort() {
        return "50921";
    }

    public static String getFullRelayChannel() {
        return "720p";
    }

    public static String getP2pChannel() {
        return "720p";
    }

    /**
     * Each case sets serverUrls and serverType as a pair. A null argument throws
     * NullPointerException at server.name() in the log line before any field changes, because the
     * message string is built before Log.d checks the level.
     */
    public static void setServers(ServerType server) {
        Log.d("SERVERCONFIG", "Set server to: " + server.name());
        switch (server) {
            case USA:
                serverUrls = new UsaUrls();
                ServerConfig.serverType = ServerType.USA;
                break;
            case USASTG:
                serverUrls = new UsaStgUrls();
                ServerConfig.serverType = ServerType.USASTG;
                break;
            case CHN:
                serverUrls = new ChnUrls();
                ServerConfig.serverType = ServerType.CHN;
                break;
            case CHNSTG:
                serverUrls = new ChnStgUrls();
                ServerConfig.serverType = ServerType.CHNSTG;
                break;
            case CMCC:
                serverUrls = new CmccUrls();
                ServerConfig.serverType = ServerType.CMCC;
                break;
            case CMCCSTG:
                serverUrls = new CmccStgUrls();
                ServerConfig.serverType = ServerType.CMCCSTG;
                break;
            case IPC:
                serverUrls = new IpcUrls();
                ServerConfig.serverType = ServerType.IPC;
                break;
            case IPCSTG:
                serverUrls = new IpcStgUrls();
                ServerConfig.serverType = ServerType.IPCSTG;
                break;
            // Runs only for a ServerType constant not listed above, and falls back to USA.
            default:
                serverUrls = new UsaUrls();
                ServerConfig.serverType = ServerType.USA;
                break;
        }
    }

    public static ServerType getServer() {
        return serverType;
    }

    /**
     * The OAuth host is the CAAS host of the current set.
     */
    public static String getOauthServer() {
        return serverUrls.getCaasServer();
    }

    public static String getCertFilePath() {
        return getCertFilePath(false);
    }

    /**
     * A path, ca.crt under DirectoryUtils.getAppFilesDir(), is built only when reinit is true;
     * otherwise the result is null, so getCertFilePath() with no argument always returns null.
     */
    public static String getCertFilePath(boolean reinit) {
        if (reinit) {
            return new File(DirectoryUtils.getAppFilesDir(), "ca.crt").getAbsolutePath();
        }

        return null;
    }

    public static void setTimelineVersion(int version) {
        // Validation happens before the store, so e.g. 3 throws IllegalArgumentException and the
        // previous version stays in place.
        if (version != 1 && version != 2) {
            throw new IllegalArgumentException(String.format("Invalid TimelineVersion: %s, only 1 or 2 allowed.", version));
        }
        timelineVersion = version;
    }

    public static int getTimelineVersion() {
        return timelineVersion;
    }

    public static void setTimelineEventVersion(int version) {
        // Same 1-or-2 rule as setTimelineVersion, applied to a separate field.
        if (version != 1 && version != 2) {
            throw new IllegalArgumentException(String.format("Invalid TimelineEventVersion: %s, only 1 or 2 allowed.", version));
        }
        timelineEventVersion = version;
    }

    public static int getTimelineEventVersion() {
        return timelineEventVersion;
    }

    /**
     * One implementation per ServerType; each returns fixed strings for the API host, the relay
     * lookup URL and the CAAS host.
     */
    private interface ServerUrls {
        String getApiServer();

        String getRelayServer();

        String getCaasServer();
    }

    /**
     * Each implementation is stateless, so setServers creating a new instance on every call keeps
     * no data from the previous one.
     */
    private static class IpcStgUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.stg.vendor-ipc.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.stg.vendor-ipc.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.stg.vendor-ipc.example";
        }
    }

    private static class IpcUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.vendor-ipc.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.vendor-ipc.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.vendor-ipc.example";
        }
    }

    /**
     * Its API, relay and CAAS hosts share a domain that CmccUrls does not use, so switching
     * between these two changes more than a staging label.
     */
    private static class CmccStgUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.stg.vendor-comcn.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.stg.vendor-comcn.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.stg.vendor-comcn.example";
        }
    }

    private static class CmccUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.h.carrier-cn.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.h.carrier-cn.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.h.carrier-cn.example";
        }
    }

    private static class ChnStgUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.stg.vendor-cn.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.stg.vendor-cn.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.stg.vendor-cn.example";
        }
    }

    private static class ChnUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.vendor-cn.example";
        }

        @Override
        public String getRelayServer() {
            return "https://esd.vendor-cn.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.vendor-cn.example";
        }
    }

    /**
     * In both USA sets the relay lookup URL uses a different host prefix from the API and CAAS
     * hosts than the other regions do.
     */
    private static class UsaStgUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.stg.vendor-us.example";
        }

        @Override
        public String getRelayServer() {
            return "https://www.stg.vendor-us.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.stg.vendor-us.example";
        }
    }

    private static class UsaUrls implements ServerUrls {
        @Override
        public String getApiServer() {
            return "https://api.vendor-us.example";
        }

        @Override
        public String getRelayServer() {
            return "https://www.vendor-us.example/lecam/service/device/getRelayIPList";
        }

        @Override
        public String getCaasServer() {
            return "https://caas.vendor-us.example";
        }
    }

    /**
     * Each constant needs its own case in setServers; a new constant without one falls into the
     * default branch and selects the USA set.
     */
    public enum ServerType {
        USA,
        USASTG,
        CHN,
        CHNSTG,
        CMCC,
        CMCCSTG,
        IPC,
        IPCSTG,
    }
}
