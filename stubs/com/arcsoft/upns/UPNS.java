package com.arcsoft.upns;

import com.arcsoft.world.Cloud;
import com.arcsoft.world.Push;

/**
 * Stand-in for the push notification server's JNI client: it signs in with the session token and
 * keeps each device registration (push id, flag, whether it receives) in {@link Push}.
 */
public class UPNS {
    private Cloud.Account account;

    /** Needs a token the sign-in servers issued; a locale in its place is no session and refused. */
    public int Init(String configFile, String certFile, String productKey, String productSecret, String unifiedId,
            boolean https, String tokenOrLocale, boolean isToken, String deviceId, String model, boolean debug) {
        Cloud.Account a = isToken ? Cloud.byToken(tokenOrLocale) : null;
        if (a == null || !a.unifiedId.equals(unifiedId) || !Cloud.configure(configFile)) {
            return Cloud.INVALID_TOKEN;
        }
        account = a;
        return 0;
    }

    public void SetTimeout(int seconds) {
    }

    public String GetSDKVersion() {
        return "upns-stand-in 1.0";
    }

    /** Records the registration; receive 1 turns notifications on, 2 off. */
    public Ret_RegisterDevice RegisterDevice(String pushId, int platform, int flag, String os, String mac,
            String bundleId, boolean production, String deviceName, int receive, String model, String locale,
            TimeZoneSetting timeZone, String appVersion, String phoneModel, String phoneInfo) {
        Ret_RegisterDevice ret = new Ret_RegisterDevice();
        if (account == null || pushId == null || pushId.isEmpty()) {
            ret.iRetCode = Cloud.INVALID_TOKEN;
            ret.strError = "no session";
            return ret;
        }
        ret.iDeviceID = Push.register(account, pushId, flag, receive == 1);
        ret.strDetail = "registered";
        return ret;
    }
}
