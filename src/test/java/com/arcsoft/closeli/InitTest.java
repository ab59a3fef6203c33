/*
 * Covers SDK setup in two tests. One drives init and uninit through a full cycle: a second init is
 * refused while the first stands, the debug log level switches, a cloud.ini chosen by server type
 * is copied from assets, and P2P start and plugin ini files are awaited because they finish in the
 * background. The other checks that PreferenceUtils keeps values unreadable on disk yet returns
 * them unchanged. The two helpers read an asset and a file as UTF-8 so that a copy can be compared
 * text for text.
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.arcsoft.closeli.p2p.P2pManager;
import com.arcsoft.closeli.utils.EncryptUtils;
import com.arcsoft.closeli.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initCopiesTheServerConfigStartsP2pAndUninitUndoesIt() throws Exception {
        Context context = Sdk.context();
        // Clears any init left over from Sdk.context or an earlier test, so the first init below
        // must return true.
        Closeli.uninit();

        assertTrue(Closeli.init(context, "product-a", "secret-a", ServerConfig.ServerType.USA));
        // A second init while inited returns false and keeps the first product key, secret and
        // server type, as the next asserts and the AWS cloud.ini show.
        assertFalse(Closeli.init(context, "product-b", "secret-b", ServerConfig.ServerType.CHN));
        assertTrue(Closeli.isInited());
        assertEquals("product-a", Closeli.getProductKey());
        assertEquals("secret-a", Closeli.getProductSecret());
        assertEquals(Closeli.getSdkVersion(), PreferenceUtils.getInstance().getString("SDKVersion", null));
        // enableDebugLog(true) sets level 0xFF, setDebugLogLevel replaces it with the given value,
        // and enableDebugLog(false) drops it to 0.
        Closeli.enableDebugLog(true);
        assertEquals(0xFF, Log.getLogLevel());
        Closeli.setDebugLogLevel(0x05);
        assertEquals(0x05, Log.getLogLevel());
        Closeli.enableDebugLog(false);
        assertEquals(0, Log.getLogLevel());
        // The USA server type selects cloud_aws.ini, and the CHN init after uninit selects
        // cloud_ali.ini; each is copied unchanged to cloud.ini in the files dir.
        assertEquals(asset(context, "cloud_aws.ini"), read(new File(context.getFilesDir(), "cloud.ini")));
        // P2P start and the plugin files are not ready when init returns, so they are polled with
        // Sdk.await instead of asserted at once.
        Sdk.await(() -> P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initialized);
        Sdk.await(() -> new File(context.getFilesDir(), "ArcPlugin.ini").exists());
        String plugin = read(new File(context.getFilesDir(), "MV3Plugin.ini"));
        // MV3Plugin.ini must name the player library by its full path in the app's native library
        // dir and have no LibDir entry.
        assertTrue(plugin, plugin.contains(context.getApplicationInfo().nativeLibraryDir + "/libmv3_rtplayer.so"));
        assertFalse(plugin.contains("LibDir"));

        Closeli.uninit();
        assertFalse(Closeli.isInited());
        assertTrue(Closeli.init(context, "product-a", "secret-a", ServerConfig.ServerType.CHN));
        assertEquals(asset(context, "cloud_ali.ini"), read(new File(context.getFilesDir(), "cloud.ini")));
        Sdk.await(() -> P2pManager.getInstance().getP2pStatus() == P2pManager.Status_Initialized);
        Closeli.uninit();

        // An empty product key throws InvalidParameterException and leaves the SDK uninited.
        try {
            Closeli.init(context, "", "secret-a", ServerConfig.ServerType.USA);
            fail("an empty product key is refused");
        } catch (InvalidParameterException expected) {
            assertFalse(Closeli.isInited());
        }
    }

    @Test
    public void preferencesAreStoredEncryptedAndReadBack() {
        // Uses the bare application and sets up PreferenceUtils directly, without Sdk.start.
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(context);
        PreferenceUtils prefs = PreferenceUtils.getInstance();
        prefs.putString("user", "alice@example.com");
        prefs.putInt("UpnsDeviceId", 42);
        prefs.putLong("expiry", 1234567890123L);

        assertEquals("alice@example.com", prefs.getString("user", null));
        assertEquals(42, prefs.getInt("UpnsDeviceId", -1));
        assertEquals(1234567890123L, prefs.getLong("expiry", -1));
        assertEquals(-1, prefs.getInt("missing", -1));
        // Reads the raw closeli_sdk preferences; neither the value nor the key name user may
        // appear in them, so keys and values are both stored transformed.
        String stored = context.getSharedPreferences("closeli_sdk", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("alice@example.com") || stored.contains("user"));
        // EncryptUtils must give output that differs from the input and decrypts back to it.
        String secret = EncryptUtils.encrypt("text");
        assertNotEquals("text", secret);
        assertEquals("text", EncryptUtils.decrypt(secret));
    }

    private static String asset(Context context, String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
