package com.arcsoft.closeli.example;

import android.content.Context;

import com.arcsoft.closeli.Closeli;
import com.arcsoft.closeli.ServerConfig;
import com.arcsoft.closeli.addcamera.AddCameraResult;
import com.arcsoft.closeli.cloud.RegisterResult;
import com.arcsoft.closeli.esd.GetCameraListResult;
import com.arcsoft.closeli.model.CameraInfo;
import com.arcsoft.closeli.model.LoginResult;
import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.world.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example host app (not a test): starts the SDK, registers an account and logs in, adds a camera
 * shipped in the stand-in world by its id and key, lists the cameras, logs out and stops the SDK,
 * printing each result. Robolectric stands in for the Android device; run it with
 * {@code mvn -q test -Pexample}.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSdkExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A device sets this to where the app's native libraries are; here the stand-ins are.
        context.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");

        System.out.println("init: " + Closeli.init(context, "example-product", "example-secret",
                ServerConfig.ServerType.USA) + ", SDK " + Closeli.getSdkVersion());
        while (P2pManager.getInstance().getP2pStatus() != P2pManager.Status_Initialized) {
            Thread.sleep(10);
        }

        String account = "example-" + System.currentTimeMillis() + "@example.com";
        RegisterResult registered = Closeli.register(account, "example-password", false);
        System.out.println("register " + account + ": code " + registered.getCode()
                + ", unified id " + registered.getUnifiedId());

        LoginResult login = Closeli.login(account, "example-password");
        System.out.println("login: code " + login.getCode());

        // A camera leaves the factory with its id and activation key; the user adds it with them.
        String cameraId = String.format("%012x", System.currentTimeMillis());
        World.shipCamera(cameraId, "activation-key", "h30", "1.0.0");
        AddCameraResult added = Closeli.addCameraById(cameraId, "activation-key");
        System.out.println("add camera " + cameraId + ": code " + added.getCode());
        GetCameraListResult list = Closeli.getCameraList();
        System.out.println("camera list: code " + list.getCode());
        for (CameraInfo camera : list.getCameraList()) {
            System.out.println("  " + camera + ", online " + camera.isOnline() + ", time zone " + camera.getTimeZone());
        }

        Closeli.logout();
        System.out.println("logout");
        Closeli.uninit();
        System.out.println("uninit: initialized " + Closeli.isInited());
    }
}
