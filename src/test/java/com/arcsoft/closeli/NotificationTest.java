/*
 * Tests notifications without Play services, where registering yields a flag 8 registration under
 * the phone's P2P id. Camera notifications then reach the listener registered with Closeli, and
 * unregistering marks the registration off. Before gives each test a started SDK and After logs
 * out. Two more cases are covered: a registration held up by a down P2P sign-in, which logout ends
 * with code 10000, and a call with no logged-in user, which gets 16007.
 */
package com.arcsoft.closeli;

import static com.arcsoft.closeli.CamerasTest.addNewCamera;
import static com.arcsoft.closeli.CamerasTest.newOwner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.closeli.cloud.RegisterResult;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.CameraNotificationInfo;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.upns.RegisterNotificationServiceResult;
import com.arcsoft.closeli.utils.PreferenceUtils;
import com.arcsoft.world.World;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Without Play services, Robolectric's default, notifications come over P2P. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Context context;

    @Before
    public void start() {
        context = Sdk.start();
    }

    @After
    public void logout() {
        Closeli.logout();
    }

    @Test
    public void registeredPhoneGetsNotificationsOverP2pUntilItUnregisters() throws Exception {
        String owner = newOwner();
        CameraInfo camera = addNewCamera("h30", "1.0.0");
        CamerasTest.Recorder recorder = new CamerasTest.Recorder();
        Closeli.registerCameraMessageListener(recorder);

        // Registration succeeds under the phone's P2P id with flag 8 and caches a positive
        // UpnsDeviceId.
        assertEquals(0, Closeli.registerNotificationService(context, "sender-1").getCode());
        String p2pId = P2pManager.getInstance().getP2pId();
        assertEquals("[8 " + p2pId + " receiving]", World.pushRegistrations(owner).toString());
        assertTrue(PreferenceUtils.getInstance().getInt("UpnsDeviceId", -1) > 0);

        // Delivery is asynchronous, so the recorder is polled until a CameraNotificationInfo body
        // appears; then its source id, title and content are checked.
        World.sendNotification(camera.getSrcId(), "Motion", "Someone at the door");
        Sdk.await(() -> recorder.body(CameraNotificationInfo.class) != null);
        CameraNotificationInfo info = recorder.body(CameraNotificationInfo.class);
        assertEquals(camera.getSrcId(), info.getSrcId());
        assertEquals("Motion", info.getTitle());
        assertEquals("Someone at the door", info.getContent());

        assertEquals(0, Closeli.unregisterNotificationService(context).getCode());
        // After unregistering, the entry is still listed but marked off.
        assertEquals("[8 " + p2pId + " off]", World.pushRegistrations(owner).toString());
        World.sendNotification(camera.getSrcId(), "Sound", "A dog barks");
        // A fixed pause gives a stray delivery time to arrive, so the check only shows that
        // nothing with Sound came within 200 ms.
        Thread.sleep(200);
        assertFalse(recorder.heard.toString(), recorder.heard.toString().contains("Sound"));
    }

    @Test
    public void logoutEndsARegistrationThatWaitsForP2p() throws Exception {
        // A fresh account with a unique name is logged in by token while P2P sign-in is forced
        // down, so the registration has to wait for P2P.
        RegisterResult registered = Closeli.register(Sdk.unique("waiting"), "pw", false);
        World.p2pSignInDown(true);
        try {
            assertEquals(0, Closeli.loginWithToken(registered.getUnifiedId(), registered.getToken(), false).getCode());
            AtomicReference<RegisterNotificationServiceResult> result = new AtomicReference<>();
            // Registration runs on its own thread because it blocks; after 300 ms it must still
            // have no result.
            new Thread(() -> result.set(Closeli.registerNotificationService(context, "sender-2"))).start();
            Thread.sleep(300);
            assertEquals(null, result.get());
            // Logging out from the test thread releases the waiting call, which then returns
            // 10000; the finally turns P2P sign-in back on for later tests.
            Closeli.logout();
            Sdk.await(() -> result.get() != null);
            assertEquals(10000, result.get().getCode());
        } finally {
            World.p2pSignInDown(false);
        }
    }

    @Test
    public void thePushServerRefusesAPhoneThatIsNotLoggedIn() {
        // Only Before ran, so no user is logged in and the call returns 16007.
        assertEquals(16007, Closeli.registerNotificationService(context, "sender-1").getCode());
    }
}
