/*
 * Replaces SystemClock.sleep under Robolectric. The paused fake clock advances by the full amount,
 * then the thread really sleeps millis/20; 1000 ms of fake time costs 50 real ms, and under 20 ms
 * costs none.
 */
package com.arcsoft.closeli;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test helper: on a device SystemClock.sleep blocks the thread, under Robolectric it only moves
 * the fake clock. This shadow does both, sleeping a twentieth of the time, so the SDK's retry and
 * polling loops wait for the other threads as they do on a device.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class SleepingSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        try {
            Thread.sleep(millis / 20);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again rather than throwing, so the caller's loop can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }
}
