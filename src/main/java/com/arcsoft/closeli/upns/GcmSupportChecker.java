/*
 * Decides once per process whether push messages can go through GCM. It runs the GcmManager checks
 * for Play Services, manifest receivers and Google accounts. It caches the answer, and the
 * registration task can force that answer to false.
 */
package com.arcsoft.closeli.upns;

import android.content.Context;

import com.arcsoft.closeli.Log;

class GcmSupportChecker {

    private static boolean supported = false;
    private static boolean checked = false;

    /**
     * Synchronized, so concurrent first callers run the checks only once. Any exception in the
     * checks counts as unsupported.
     */
    public synchronized static boolean isSupported(Context context) {
        if (!checked) {
            checked = true;
            supported = checkServices(context);
        }
        return supported;
    }

    /**
     * Sets checked as well as supported, so later calls return false without checking again, for
     * as long as the process lives.
     */
    public static void reset() {
        checked = true;
        supported = false;
    }

    private static boolean checkServices(Context context) {
        try {
            GcmManager.checkPlayServices(context);
            GcmManager.checkReceivers(context);
            GcmManager.checkAccounts(context);
            return true;
        } catch (Exception e) {
            Log.info("GCMCHECKUTILS", e, "checkGoogleSupporting error");
            return false;
        }
    }
}
