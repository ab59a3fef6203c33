/*
 * Registers this device with the UPNS push server, using either a GCM registration id or, when GCM
 * is unusable, the P2P peer id as the push id. register() first tries to get a GCM id, then takes
 * exactly one of four branches: cancelled, GCM unsupported, GCM id missing, or GCM id present.
 * registerDevice and registerDeviceIgnoreResult send the same device description. Both store the
 * server's device id through UPNSManager on success. That stored id decides later runs of the
 * unsupported branch. cancel() may be called from another thread while register() sleeps.
 */
package com.arcsoft.closeli.upns;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.LocaleUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.upns.Ret_RegisterDevice;
import com.arcsoft.upns.TimeZoneSetting;
import com.arcsoft.upns.UPNS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the calling thread and blocks it. The retry loops sleep between attempts, and the
 * registerDevice loops have no attempt limit; they end when the user logs out (cancel()).
 */
class RegisterNotificationServiceTask {
    private final UPNS upns;
    private final boolean receive;
    private final String senderId;
    private final Context context;
    /**
     * Volatile because cancel() comes from UPNSManager.logout() on another thread, and every retry
     * loop reads this flag.
     */
    private volatile boolean cancelled = false;

    public RegisterNotificationServiceTask(Context context, UPNS upns, String senderId, boolean receive) {
        this.upns = upns;
        this.context = context;
        this.senderId = senderId;
        this.receive = receive;
    }

    public void cancel() {
        cancelled = true;
    }

    public RegisterNotificationServiceResult register() {
        Log.d("REGISTERNOTIFICATIONSERVICETASK", "startThreadToRegister start");

        // Starts as failure code 10000; only a branch that completes sets 0.
        RegisterNotificationServiceResult result = new RegisterNotificationServiceResult(10000);
        String registrationId = null;

        // Each call to GcmManager.getRegistrationId may itself register a new id.
        if (GcmSupportChecker.isSupported(context)) {
            int count = 0;
            do {
                if (cancelled) {
                    Log.d("REGISTERNOTIFICATIONSERVICETASK", "get registration id cancelled");
                    break;
                }
                registrationId = GcmManager.getRegistrationId(context, senderId);
                // Allows at most 6 calls: after the call with count 5 the loop exits. That gives 5
                // sleeps of 200 ms, about one second in total.
                if (!TextUtils.isEmpty(registrationId) || count >= 5) {
                    break;
                }
                count++;
                Log.d("REGISTERNOTIFICATIONSERVICETASK", String.format("sleep and then retry to getRegistrationId, count=[%s]", count));
                SystemClock.sleep(200L);
            } while (TextUtils.isEmpty(registrationId));
        }

        // Cancel is checked before any server call, so a logout during the GCM phase sends
        // nothing.
        if (cancelled) {
            Log.d("REGISTERNOTIFICATIONSERVICETASK", "register notification service cancelled.");
        } else if (!GcmSupportChecker.isSupported(context)) {
            String selfPeerId = null;
            // getUpnsDeviceId returns -1 when nothing is stored, so only an id saved by an earlier
            // successful registration takes the single-attempt path.
            int deviceID = UPNSManager.getInstance().getUpnsDeviceId(context);
            // Polls once per second until the P2P layer has a peer id or the task is cancelled.
            do {
                selfPeerId = P2pManager.getInstance().getP2pId();
                if (!TextUtils.isEmpty(selfPeerId)) {
                    // A stored device id above 0 means the device registered before, so one
                    // attempt is made and success reported whatever it returns. Otherwise it
                    // retries every second until code 0 or a cancel.
                    if (deviceID > 0) {
                        registerDeviceIgnoreResult(context, selfPeerId, 8);
                        result.setCode(0);
                        break;
                    } else {
                        // Flag 8 goes with peer-id registration here; the GCM branches use 2.
                        while (!cancelled && registerDevice(context, selfPeerId, 8) != 0) {
                            Log.d("REGISTERNOTIFICATIONSERVICETASK", "sleep and then retry to registerDevice");
                            SystemClock.sleep(1000L);
                        }
                        if (!cancelled) {
                            result.setCode(0);
                        }
                        break;
                    }
                }
                Log.d("REGISTERNOTIFICATIONSERVICETASK", "sleep and then retry to getSelfFullPeerId");
                SystemClock.sleep(1000L);
                if (cancelled) {
                    break;
                }
            } while (true);
        } else if (TextUtils.isEmpty(registrationId)) {
            // no GCM registration id, fall back to registering with the peer id
            Log.d("REGISTERNOTIFICATIONSERVICETASK", "getRegistrationId failed, setNonsupportGcm");
            // From now on isSupported returns false, so later runs skip the GCM phase and go
            // straight to the peer-id branch.
            GcmSupportChecker.reset();
            do {
                String selfPeerId = P2pManager.getInstance().getP2pId();
                // A GCM id that keeps failing falls back to the peer id, with the same
                // once-per-second polling as above.
                if (!TextUtils.isEmpty(selfPeerId)) {
                    // Unlike the branch above, this ignores any stored device id and always
                    // retries until success or a cancel.
                    while (!cancelled && registerDevice(context, selfPeerId, 8) != 0) {
                        Log.d("REGISTERNOTIFICATIONSERVICETASK", "sleep and then retry to registerDevice");
                        SystemClock.sleep(1000L);
                    }
                    if (!cancelled) {
                        result.setCode(0);
                    }
                    break;
                }
                Log.d("REGISTERNOTIFICATIONSERVICETASK", "sleep and then retry to getSelfFullPeerId");
                SystemClock.sleep(1000L);
                if (cancelled) {
                    break;
                }
            } while (true);
        } else if (GcmManager.isRegistrationChanged()) {
            do {
                if (cancelled) {
                    Log.d("REGISTERNOTIFICATIONSERVICETASK", "cancel to register because user logout");
                    break;
                }
                int code = registerDevice(context, registrationId, 2);
                if (code == 0) {
                    result.setCode(code);
                    break;
                }
                Log.d("REGISTERNOTIFICATIONSERVICETASK", "sleep and then retry to registerDevice");
                SystemClock.sleep(200L);
            } while (true);
        } else {
            // The GCM id has not changed since it was registered, so one attempt is made and
            // success is reported whatever the server returns.
            registerDeviceIgnoreResult(context, registrationId, 2);
            result.setCode(0);
        }

        // Only logs; the result already holds whatever code was set before the cancel.
        if (cancelled) {
            Log.d("REGISTERNOTIFICATIONSERVICETASK", "cancelled, set to uninit.");
        }

        Log.d("REGISTERNOTIFICATIONSERVICETASK", "startThreadToRegister end");

        return result;
    }

    /**
     * Returns the server's iRetCode, with 0 meaning success. A null session returns 10000, the
     * same value as the default failure code.
     */
    private int registerDevice(Context context, String pushId, int flag) {
        if (upns == null) {
            Log.d("REGISTERNOTIFICATIONSERVICETASK", "registerDevice failed: upns is null");
            return 10000;
        }

        String localMacAddressForUPNS = CloseliUtils.getLocalMacAddressForUPNS(context);
        TimeZoneSetting timeZoneSetting = TimeZoneUtils.getTimeZoneSetting();
        String packageName = context.getApplicationContext().getPackageName();
        Log.d("REGISTERNOTIFICATIONSERVICETASK", "bundleId is " + packageName);
        upns.SetTimeout(30);
        Log.d("REGISTERNOTIFICATIONSERVICETASK",
                String.format("registerDevice params: id=[%s], mac=[%s], receive=[%s], locale=[%s], offset=[%s], timezone=[%s], app=[%s], model=[%s], other=[%s]",
                pushId,
                localMacAddressForUPNS,
                receive,
                LocaleUtils.getLocale(),
                timeZoneSetting.iTimeZoneOffset,
                timeZoneSetting.strTimeZoneID,
                Closeli.getSdkVersion(),
                Build.MODEL,
                buildPhoneInfo()));
        // receive maps to 1 for registering and 2 for unregistering. The MAC address and
        // Build.MODEL each go into two argument slots.
        Ret_RegisterDevice retDevice = upns.RegisterDevice(
                pushId,
                2,
                flag,
                "SDK " + CloseliUtils.getSystemVersion(),
                localMacAddressForUPNS,
                packageName,
                true,
                localMacAddressForUPNS,
                receive ? 1 : 2,
                Build.MODEL,
                LocaleUtils.getLocale(),
                timeZoneSetting,
                Closeli.getSdkVersion(),
                Build.MODEL,
                buildPhoneInfo()
        );

        Log.d("REGISTERNOTIFICATIONSERVICETASK",
                String.format("registerDevice result: ret=[%s], id=[%s], detail=[%s], error=[%s]",
                retDevice.iRetCode,
                retDevice.iDeviceID,
                retDevice.strDetail,
                retDevice.strError));

        if (retDevice.iRetCode == 0) {
            // Saving the id is what later makes the unsupported-GCM branch take its single-attempt
            // path.
            UPNSManager.getInstance().setUpnsDeviceId(context, retDevice.iDeviceID);
        }

        return retDevice.iRetCode;
    }

    /**
     * Sends the same request as registerDevice, but returns nothing. Callers report success no
     * matter what; a code-0 reply still updates the stored device id.
     */
    private void registerDeviceIgnoreResult(Context context, String pushId, int flag) {
        if (upns == null) {
            Log.d("REGISTERNOTIFICATIONSERVICETASK", "registerDeviceIgnoreResult failed: upns is null");
            return;
        }

        String localMacAddressForUPNS = CloseliUtils.getLocalMacAddressForUPNS(context);
        TimeZoneSetting timeZoneSetting = TimeZoneUtils.getTimeZoneSetting();
        String packageName = context.getApplicationContext().getPackageName();
        Log.d("REGISTERNOTIFICATIONSERVICETASK", "bundleId is " + packageName);
        upns.SetTimeout(30);
        Log.d("REGISTERNOTIFICATIONSERVICETASK",
                String.format("registerDeviceIgnoreResult params: id=[%s], mac=[%s], receive=[%s], locale=[%s], offset=[%s], timezone=[%s], app=[%s], model=[%s], other=[%s]",
                pushId,
                localMacAddressForUPNS,
                receive,
                LocaleUtils.getLocale(),
                timeZoneSetting.iTimeZoneOffset,
                timeZoneSetting.strTimeZoneID,
                Closeli.getSdkVersion(),
                Build.MODEL,
                buildPhoneInfo()));

        Ret_RegisterDevice retDevice = upns.RegisterDevice(
                pushId,
                2,
                flag,
                "SDK " + CloseliUtils.getSystemVersion(),
                localMacAddressForUPNS,
                packageName,
                true,
                localMacAddressForUPNS,
                receive ? 1 : 2,
                Build.MODEL,
                LocaleUtils.getLocale(),
                timeZoneSetting,
                Closeli.getSdkVersion(),
                Build.MODEL,
                buildPhoneInfo()
        );

        Log.d("REGISTERNOTIFICATIONSERVICETASK",
                String.format("registerDeviceIgnoreResult result: ret=[%s], id=[%s], detail=[%s], error=[%s]",
                retDevice.iRetCode,
                retDevice.iDeviceID,
                retDevice.strDetail,
                retDevice.strError));

        if (retDevice.iRetCode == 0) {
            UPNSManager.getInstance().setUpnsDeviceId(context, retDevice.iDeviceID);
        }
    }


    /**
     * Builds a JSON object of build properties for the request's last argument. putOpt leaves out
     * null fields; put with a null value removes the key. Either way, a missing property is left
     * out rather than sent as null.
     */
    private String buildPhoneInfo() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("Board", Build.BOARD);
            json.putOpt("Brand", Build.BRAND);
            json.putOpt("Product", Build.PRODUCT);
            json.putOpt("Hardware", Build.HARDWARE);
            json.putOpt("Manufacturer", Build.MANUFACTURER);
            json.putOpt("Release", Build.VERSION.RELEASE);
            json.putOpt("SDK", Build.VERSION.SDK_INT);
            json.putOpt("CPUABI", Build.CPU_ABI);
            // If JSON building throws, the log records it and the fields added so far are still
            // returned.
            json.put("CPUABI2", Build.CPU_ABI2);
        } catch (JSONException e) {
            Log.info("REGISTERNOTIFICATIONSERVICETASK", e, "getPhoneInfo error");
        }
        return json.toString();
    }

}
