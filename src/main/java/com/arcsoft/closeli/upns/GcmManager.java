package com.arcsoft.closeli.upns;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.arcsoft.closeli.Log;
import com.arcsoft.closeli.utils.CloseliUtils;
import com.arcsoft.closeli.utils.PreferenceUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Obtains the GCM registration id and keeps it in preferences with the app versionCode and an
 * expiry time. Also checks that the device and manifest can receive GCM messages.
 */
class GcmManager {

    /**
     * Seven days: 7 × 1000 × 60 × 60 × 24 = 604,800,000 ms. That is below 2^31, so the int
     * arithmetic does not overflow before widening to long.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 7 * 1000 * 60 * 60 * 24;

    /**
     * Created on the first registration and reused afterwards.
     */
    static GoogleCloudMessaging gcm;
    /**
     * Only ever set to true in this class, so after one new registration it stays true for the
     * rest of the process.
     */
    private static boolean registrationChanged = false;

    /**
     * Gets the current registration ID for application on GCM service, registering a new one
     * if none is stored, the app version changed or the stored one expired.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if the registration has failed.
     */
    public static String getRegistrationId(Context context, String gcmSenderId) {
        final PreferenceUtils preferences = getPreferences(context);
        String registrationId = preferences.getString("registration_id", "");
        if (TextUtils.isEmpty(registrationId)) {
            Log.d("GCMMANAGER", "Registration not found in local.");
            return registerNewId(context, gcmSenderId);
        }
        // A MIN_VALUE default forces re-registration when no version was stored.
        int registeredVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A stale id is discarded and a new one requested. If that request fails, an empty string
        // is returned even though an old id existed.
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Log.d("GCMMANAGER", "App version changed or registration expired.");
            return registerNewId(context, gcmSenderId);
        }
        return registrationId;
    }

    private static PreferenceUtils getPreferences(Context context) {
        return PreferenceUtils.getInstance();
    }

    public static boolean isRegistrationChanged() {
        Log.d("GCMMANAGER", "RegistrationChanged" + registrationChanged);
        return registrationChanged;
    }

    /**
     * Returns -1 if the package lookup fails.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.info("GCMMANAGER", e, "getAppVersion error");
            return -1;
        }
    }

    /**
     * Checks if the registration id expired.
     *
     * @param context application's context.
     * @return true if the registration id expired.
     */
    private static boolean isRegistrationExpired(Context context) {
        final PreferenceUtils prefs = getPreferences(context);
        // checks if the information is not stale
        long expirationTime = prefs.getLong("onServerExpirationTimeMs", -1);
        return System.currentTimeMillis() > expirationTime;
    }


    /**
     * Register new pushId to google push server.
     *
     * @param context         application's context.
     * @param gcmSenderNumber GCM sender id.
     * @return new push id.
     */
    private static String registerNewId(Context context, String gcmSenderNumber) {
        Log.d("GCMMANAGER", "register new id start");
        String newRegId = "";
        try {
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            newRegId = gcm.register(gcmSenderNumber);
            saveRegistrationId(context, newRegId);
            registrationChanged = true;
            Log.d("GCMMANAGER", "new registration id: " + newRegId);
        } catch (Exception e) {
            Log.d("GCMMANAGER", "RegisterNewId occur unexpectd error: " + e);
        }
        return newRegId;
    }

    /**
     * Stores the registration ID, the app versionCode and the expiry time in the preferences.
     *
     * @param context application's context.
     */
    private static void saveRegistrationId(Context context, String regId) {
        final PreferenceUtils prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d("GCMMANAGER", "Saving regId on app version " + appVersion);
        prefs.putString("registration_id", regId);
        prefs.putInt("appVersion", appVersion);
        // The expiry counts from save time. Saved at t ms, the id expires at t + 604,800,000.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        Log.d("GCMMANAGER", "Setting registration expiry time to " + new Timestamp(expirationTime));
        prefs.putLong("onServerExpirationTimeMs", expirationTime);
    }

    /**
     * Checks the device API level and that the Google Play Services package is installed.
     *
     * @throws UnsupportedOperationException if the current device is not
     *                                       supported, or if the right APK is not installed.
     */
    public static void checkPlayServices(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + apiLevel + ")");
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e1) {
            throw new UnsupportedOperationException(e1);
        }
    }

    /**
     * Checks that the AndroidManifest.xml has the needed receivers configured.
     *
     * @throws IllegalStateException if any receiver is missing or if the right
     *                               permissions are not set.
     */
    public static void checkReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // The app must define its own "<package>.permission.C2D_MESSAGE", e.g.
        // com.example.app.permission.C2D_MESSAGE.
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo receiversInfo;
        try {
            receiversInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityInfo[] receivers = receiversInfo.receivers;
        if (receivers == null || receivers.length == 0) {
            throw new IllegalStateException("No receiver for package " + packageName);
        }
        Log.d("GCMMANAGER", "number of receivers for " + packageName + ": " + receivers.length);
        Set<String> allowedReceivers = new HashSet<>();
        for (ActivityInfo receiver : receivers) {
            // Only receivers protected by the SEND permission count as allowed.
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                allowedReceivers.add(receiver.name);
            }
        }
        if (allowedReceivers.isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive "
                    + "com.google.android.c2dm.permission.SEND");
        }
        checkReceiverPermissions(context, allowedReceivers, "com.google.android.c2dm.intent.RECEIVE");
    }

    /**
     * Checks if the manifest declares the proper receiver permissions for the
     * given action.
     */
    private static void checkReceiverPermissions(Context context, Set<String> allowedReceivers, String action) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = pm
                .queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        if (receivers.isEmpty()) {
            throw new IllegalStateException("No receivers for action " + action);
        }
        Log.d("GCMMANAGER", "Found " + receivers.size() + " receivers for action " + action);
        // make sure receivers match
        for (ResolveInfo receiver : receivers) {
            String name = receiver.activityInfo.name;
            if (!allowedReceivers.contains(name)) {
                throw new IllegalStateException("Receiver " + name + " is not set with permission " + "com.google.android.c2dm.permission.SEND");
            }
        }
    }

    /**
     * A Google account is required only when getSystemVersion is below 15; otherwise this check
     * passes without looking.
     */
    public static void checkAccounts(Context context) {
        if (CloseliUtils.getSystemVersion() < 15) {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.google");
            if (accounts == null || accounts.length <= 0) {
                throw new IllegalStateException("No Google account");
            }
            for (Account account : accounts) {
                Log.d("GCMMANAGER", "account: " + account.name);
            }
        }
    }

}
