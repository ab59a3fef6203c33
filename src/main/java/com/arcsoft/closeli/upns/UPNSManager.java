/*
 * Owns the process-wide native UPNS session and starts push registration and unregistration. Both
 * registerUPNS and unregisterUPNS create and Init the session on first use and keep it until
 * logout(). Each then runs a new RegisterNotificationServiceTask on the calling thread and blocks
 * until it finishes. logout() clears the session and cancels the running task. The server-assigned
 * device id is stored in preferences and read back by that task.
 */
package com.arcsoft.closeli.upns;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.DirectoryUtils;
import com.arcsoft.closeli.utils.PreferenceUtils;
import com.arcsoft.upns.UPNS;

public class UPNSManager {

    static {
        // Loads the native library when the class is first used, before any UPNS object can be
        // built.
        System.loadLibrary("UPNS");
    }

    private static UPNSManager instance;
    private UPNS upns;
    /**
     * Volatile so that logout() on another thread sees the task most recently started.
     */
    private volatile RegisterNotificationServiceTask task;

    /**
     * Creates the instance on the first call; uninit() only clears the reference, so the next call
     * builds a fresh manager with no session.
     */
    public static UPNSManager getInstance() {
        if (instance == null) {
            instance = new UPNSManager();
        }
        return instance;
    }

    public static void uninit() {
        instance = null;
    }

    /**
     * Drops the native session so the next register or unregister call runs Init again, and
     * cancels a registration that is still retrying.
     */
    public void logout() {
        Log.d("UPNSMANAGER", "upns logout");
        // Nulling the session makes the next registerUPNS or unregisterUPNS call Init again. A
        // running task keeps its own reference until cancel() stops it.
        upns = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Only logs; the session is actually created later, inside registerUPNS or unregisterUPNS.
     */
    public void init(Context context, String host, String locale) {
        Log.d("UPNSMANAGER", "notification init");
    }

    public RegisterNotificationServiceResult registerUPNS(Context context, String host, String locale, String token, String senderId) {
        // An existing session is reused as is, so host, locale and token matter only for the call
        // that creates it.
        if (upns == null) {
            upns = new UPNS();
            int initResult = -1;
            // With a token, Init gets the token and true; without one, it gets the locale and
            // false. The device is identified by P2pManager.getSelfSrcId.
            if (!TextUtils.isEmpty(token)) {
                initResult = upns.Init(DirectoryUtils.getAppFilesDir() + "cloud.ini",
                        ServerConfig.getCertFilePath(), Closeli.getProductKey(),
                        Closeli.getProductSecret(), host, true, token, true,
                        P2pManager.getSelfSrcId(context), Build.MODEL, false);
            } else {
                initResult = upns.Init(DirectoryUtils.getAppFilesDir() + "cloud.ini",
                        ServerConfig.getCertFilePath(), Closeli.getProductKey(),
                        Closeli.getProductSecret(), host, true, locale, false,
                        P2pManager.getSelfSrcId(context), Build.MODEL, false);
            }
            if (initResult != 0) {
                // A failed Init leaves no session, so the next call tries again. The result
                // carries Init's own nonzero code, not 10000.
                upns = null;
                return new RegisterNotificationServiceResult(initResult);
            }
            Log.d("UPNSMANAGER", "UPNS version: " + getUpnsVersion());
        }
        // Replaces the task field before running, so logout() cancels this registration. receive
        // is true, so the server gets 1.
        task = new RegisterNotificationServiceTask(context, upns, senderId, true);
        return task.register();
    }

    /**
     * Differs from registerUPNS in three ways: the MAC address fills both identity slots of Init,
     * the sender id is null, and receive is false, so the server gets 2.
     */
    public RegisterNotificationServiceResult unregisterUPNS(Context context, String host, String locale, String token) {
        if (upns == null) {
            upns = new UPNS();
            int initResult = -1;
            if (!TextUtils.isEmpty(token)) {
                initResult = upns.Init(DirectoryUtils.getAppFilesDir() + "cloud.ini",
                        ServerConfig.getCertFilePath(), Closeli.getProductKey(),
                        Closeli.getProductSecret(), host, true, token, true,
                        CloseliUtils.getLocalMacAddressForUPNS(context), CloseliUtils.getLocalMacAddressForUPNS(context)
                        , false);
            } else {
                initResult = upns.Init(DirectoryUtils.getAppFilesDir() + "cloud.ini",
                        ServerConfig.getCertFilePath(), Closeli.getProductKey(),
                        Closeli.getProductSecret(), host, true, locale, false,
                        CloseliUtils.getLocalMacAddressForUPNS(context), CloseliUtils.getLocalMacAddressForUPNS(context)
                        , false);
            }
            if (initResult != 0) {
                upns = null;
                return new RegisterNotificationServiceResult(initResult);
            }
            Log.d("UPNSMANAGER", "UPNS version: " + getUpnsVersion());
        }
        task = new RegisterNotificationServiceTask(context, upns, null, false);
        return task.register();
    }

    private String getUpnsVersion()
    {
        String sVersion = "";

        // Returns an empty string when there is no session.
        if (upns != null)
            sVersion = upns.GetSDKVersion();

        return sVersion;
    }

    public interface UPNSCallBack {
        void operateUPNS(int type, Object obj);
    }

    public void setUpnsDeviceId(Context context, int deviceId) {
        // The context argument is not used; the id goes to the shared preferences under
        // "UpnsDeviceId".
        PreferenceUtils.getInstance().putInt("UpnsDeviceId", deviceId);
    }

    public int getUpnsDeviceId(Context context) {
        // A default of -1 counts as "never registered", since the task takes the single-attempt
        // path only when the id is above 0.
        return PreferenceUtils.getInstance().getInt("UpnsDeviceId", -1);
    }

    public void clearUpnsDeviceId(Context context) {
        // Writing -1 sends the next unsupported-GCM registration back into the retry-until-success
        // loop.
        setUpnsDeviceId(context, -1);
    }
}
