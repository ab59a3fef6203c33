/*
 * Shared setup for the Robolectric tests. start() gets the application from context(), initializes
 * the SDK only when it is not yet running, logs out, and then blocks in await() until P2pManager
 * reports Status_Initialized. await() is the one waiting loop: it idles the main looper every 10
 * ms, so callbacks posted there still run while the test polls. offMain() builds on it to run a
 * blocking call on its own thread. unique() and cameraId() advance one counter under the class
 * lock.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.arcsoft.closeli.p2p.P2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Test helper: starts the SDK once for the JVM, makes unique names, waits while the looper runs. */
public final class Sdk {
    public static final String PRODUCT = "product-a";
    /**
     * Advanced by both unique() and cameraId(); both methods are synchronized on the class, so
     * concurrent callers never read the same value.
     */
    private static int counter;

    private Sdk() {
    }

    /** Initializes the SDK unless it runs, and waits until P2P is up; nobody is logged in. */
    public static Context start() {
        Context context = context();
        if (!Closeli.isInited()) {
            // Skipped once an earlier test has initialized the SDK in this JVM, so later tests
            // reuse the running instance and its settings.
            Closeli.init(context, PRODUCT, "secret-a", ServerConfig.ServerType.USA);
        }
        // Runs on every call, so each test starts with no session even when an earlier test signed
        // in.
        Closeli.logout();
        await(() -> P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initialized);
        return context;
    }

    /** A name no earlier test used, such as "user7@example.com" for "user". */
    public static synchronized String unique(String name) {
        return name + (++counter) + System.nanoTime() % 100000 + "@example.com";
    }

    /** The application, with the native library dir a device sets: where the stand-ins are built. */
    public static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        // Overwritten on every call, so code that loads native libraries from nativeLibraryDir
        // looks in the JVM's java.library.path.
        context.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        return context;
    }

    /** A camera id no earlier test shipped: 12 hex digits. */
    public static synchronized String cameraId() {
        // The counter fills the first six hex digits and the low 24 bits of nanoTime the last six;
        // counter 3 with low bits 0xabcdef gives "000003abcdef".
        return String.format("%06x%06x", ++counter, System.nanoTime() & 0xffffff);
    }

    /** Runs a call that waits for the camera on another thread, idling the main looper meanwhile. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task, "TestCall").start();
        // Polls isDone rather than blocking in get(), so the main looper keeps running for any
        // callbacks the call waits on; get() then returns the result or rethrows the call's
        // failure as an ExecutionException.
        await(task::isDone);
        return task.get();
    }

    /** Idles the main looper until the condition holds, for at most twenty seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is tested first, so one that already holds returns at once without idling
        // the looper.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Checked again after the loop, so a condition reached during the last sleep still passes,
        // and a timeout fails the test with this message.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
