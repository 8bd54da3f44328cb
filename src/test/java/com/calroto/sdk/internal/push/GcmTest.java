/*
 * Tests how Gcm.register caches a registration id in the per-user preferences from
 * Gcm.getGcmPreferences. A stored id is reused while the stored appVersion matches the current app
 * version, and replaced once it does not. A same-thread Executor makes register finish before the
 * assertions run.
 */
package com.calroto.sdk.internal.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.internal.LayerClientImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GcmTest {
    /**
     * Runs each command at once on the caller's thread, so whatever register hands to it is done
     * before register returns.
     */
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private Context context;
    private LayerClientImpl client;
    /**
     * Fixed for the test instance, so register and prefs() both open the same preferences.
     */
    private final UUID userId = UUID.randomUUID();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.application;
        // A random app id per test; the server URL points at port 8000 on the loopback address.
        client = (LayerClientImpl) LayerClient.newInstance(context, UUID.randomUUID().toString(), new LayerClient.Options()
                .serverUrl("http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":8000/"));
    }

    private SharedPreferences prefs() {
        return Gcm.getGcmPreferences(context, userId);
    }

    @Test
    public void registerStoresTheIdAndReusesItForTheSameAppVersionOnly() {
        Gcm.register(NOW, context, client, userId, "sender");
        // The empty default makes a missing id read as an empty string, and -1 for appVersion
        // likewise marks it as absent.
        String first = prefs().getString("registration_id", "");
        assertFalse(first.isEmpty());
        assertEquals(Gcm.getAppVersion(context), prefs().getInt("appVersion", -1));

        // Same app version: the stored id is used again, not a new one asked for.
        prefs().edit().putString("registration_id", "kept-id").commit();
        Gcm.register(NOW, context, client, userId, "sender");
        assertEquals("kept-id", prefs().getString("registration_id", ""));

        // Stored under another app version: a fresh id replaces it.
        prefs().edit().putInt("appVersion", Gcm.getAppVersion(context) + 1).commit();
        Gcm.register(NOW, context, client, userId, "sender");
        String renewed = prefs().getString("registration_id", "");
        assertFalse(renewed.isEmpty());
        assertTrue(!"kept-id".equals(renewed));
        assertEquals(Gcm.getAppVersion(context), prefs().getInt("appVersion", -1));
    }
}
