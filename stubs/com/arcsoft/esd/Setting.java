package com.arcsoft.esd;

import com.arcsoft.world.Camera;
import com.arcsoft.world.Cloud;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account server's settings API: each camera's profile as {@link Cloud} keeps it,
 * written path by path and read whole by the accounts that may see the camera.
 */
public class Setting {
    /** The profile field each settings path writes. */
    private static final Map<Integer, String> PATHS = new HashMap<Integer, String>();

    static {
        String[] pairs = {"1 sTitle", "3 iStatus", "4 cScheduleTurnOff", "7 bMotionDetection", "8 iMotionSensitivity",
            "9 bSoundDetection", "10 iSoundSensitivity", "14 iNightVision", "16 bStatusLight", "17 iHDVideo",
            "19 sTimeZone", "25 iVolumeMute", "27 iAntiFlicker", "28 iCameraImageRotate", "29 bFaceDetection",
            "31 sVideoQuality", "32 cScheduleMute", "33 cMotionRegions", "34 iCloudRecord", "35 cScheduleCloudRecord",
            "36 iNotificationInterval", "38 bMechicalShutter", "40 bPIRDetection", "46 bEmailNotification",
            "47 bTamperDetection", "65 cScheduleNotSendAlerts", "70 sSelfDefine"};
        for (String pair : pairs) {
            String[] p = pair.split(" ");
            PATHS.put(Integer.valueOf(p[0]), p[1]);
        }
    }

    private Setting() {
    }

    private static Camera visible(String srcId, String token) {
        Cloud.Account account = Cloud.byToken(token);
        Camera camera = Cloud.camera(srcId);
        return camera != null && camera.mayView(account) ? camera : null;
    }

    /** A copy of the camera's profile; null for a camera the token's account may not see. */
    public static Profile GetCurrentSetting(String srcId, String did, String token, int timeout) {
        Camera camera = visible(srcId, token);
        if (camera == null) {
            return null;
        }
        Profile copy = new Profile();
        synchronized (camera) {
            for (Field field : Profile.class.getFields()) {
                try {
                    field.set(copy, field.get(camera.profile));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        copy.sWifiNetWork = camera.network();
        return copy;
    }

    public static int SaveSettingByPaths(String srcId, String token, int[] paths, Profile profile, String deviceId,
            String timestamp, int timeout) {
        Camera camera = visible(srcId, token);
        if (camera == null) {
            return Cloud.byToken(token) == null ? Cloud.INVALID_TOKEN : Cloud.DEVICE_NOT_FOUND;
        }
        synchronized (camera) {
            for (int path : paths) {
                if (!PATHS.containsKey(path)) {
                    return Cloud.UNKNOWN_PATH;
                }
            }
            for (int path : paths) {
                try {
                    Field field = Profile.class.getField(PATHS.get(path));
                    field.set(camera.profile, field.get(profile));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return 0;
    }
}
