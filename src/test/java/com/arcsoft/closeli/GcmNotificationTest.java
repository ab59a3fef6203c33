/*
 * Fakes a Play services install in Robolectric's shadow package manager, then checks that
 * registering for notifications takes the GCM path. The registration id and a server expiry about
 * a week ahead are cached in PreferenceUtils, and World lists the registration for the owner with
 * flag 2. The test must start the SDK and create an owner before registering, because
 * World.pushRegistrations is read back for that owner. The After hook logs out so no session
 * carries into the next test.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.CamerasTest.newOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.arcsoft.closeli.utils.PreferenceUtils;
import com.arcsoft.world.World;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** A host with Play services, its C2D permission and a GCM receiver registers its GCM id. */
@RunWith(RobolectricTestRunner.class)
public class GcmNotificationTest {

    @After
    public void logout() {
        Closeli.logout();
    }

    /**
     * Adds four things the GCM path is tested against: the Play services package, a C2D_MESSAGE
     * permission named after the app package, a receiver guarded by the c2dm SEND permission, and
     * a c2dm RECEIVE intent filter on that receiver.
     */
    private static void installPlayServices(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        String pkg = context.getPackageName();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        pm.installPackage(gms);
        PermissionInfo c2d = new PermissionInfo();
        c2d.name = pkg + ".permission.C2D_MESSAGE";
        c2d.packageName = pkg;
        pm.addPermissionInfo(c2d);
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = pkg + ".GcmReceiver";
        receiver.packageName = pkg;
        receiver.permission = "com.google.android.c2dm.permission.SEND";
        pm.addOrUpdateReceiver(receiver);
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        // The filter is attached by ComponentName, so the receiver name here must match the one
        // added just above.
        pm.addIntentFilterForReceiver(new ComponentName(pkg, receiver.name), filter);
    }

    @Test
    public void theGcmIdIsRegisteredWithFlag2AndCachedWithItsExpiry() throws Exception {
        Context context = Sdk.start();
        installPlayServices(context);
        String owner = newOwner();
        // Taken before registering so the expiry has a lower bound; 7 * 24 * 3600 * 1000L is
        // 604800000 ms, one week, computed as a long.
        long before = System.currentTimeMillis();

        assertEquals(0, Closeli.registerNotificationService(context, "sender-2").getCode());
        String registrationId = PreferenceUtils.getInstance().getString("registration_id", "");
        // The test expects the sender id passed in to appear inside the cached registration id.
        assertTrue(registrationId, registrationId.contains("sender-2"));
        long expiry = PreferenceUtils.getInstance().getLong("onServerExpirationTimeMs", -1);
        assertTrue(expiry >= before + 7 * 24 * 3600 * 1000L && expiry <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        // The world's entry must carry flag 2, the same registration id that was cached, and the
        // state receiving.
        assertEquals("[2 " + registrationId + " receiving]", World.pushRegistrations(owner).toString());
    }
}
