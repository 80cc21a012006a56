/*
 * Robolectric tests of the Aldatro client. One test sends three events to AnalyticsServer, which
 * the JVM trusts through a temporary PKCS12 trust store, and checks the single request they lead
 * to. The others start the private advertising-id lookup by reflection and poll its CheckIdfa
 * flag. The trust-store properties and AdvertisingIdClient.deviceInfo are process-wide, so
 * forgetTrustAndDevice clears them after each test.
 */
package com.aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import example.analytics.AnalyticsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AldatroTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void forgetTrustAndDevice() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        AdvertisingIdClient.deviceInfo = null;
    }

    @Test
    public void appStartSendsTheBufferedEventsToTheAnalyticsServer() throws Exception {
        try (AnalyticsServer server = new AnalyticsServer().start(443)) {
            // trust() runs before anything is sent, so the trust-store properties are already set
            // when a connection is made.
            trust(server);
            Aldatro.Init("tok123", "game42");
            // An empty fps argument becomes an empty fps array, which the check on the first event
            // expects.
            Aldatro.SendEvent("level_start", 3, 1, "menu", "1.0", "Pixel", "dev-1", null, "15", "", "ads", null);
            Aldatro.SendEvent("level_end", 3, 2, "menu", "1.0", "Pixel", "dev-1", null, "15", "{", "ads", null); // bad fps: dropped
            Aldatro.SendEvent("app_start", 0, 0, "boot", "1.0", "Pixel", "dev-1", null, "15", "[60,59]", "ads", "spring");

            // One request carries both surviving events in call order, and it is expected only
            // after the app_start call.
            RecordedRequest request = server.takeRequest(10);
            assertEquals("/mobile/events/game42", request.getPath());
            assertEquals("Bearer tok123", request.getHeader("Authorization"));
            JSONArray events = new JSONArray(request.getBody().readUtf8());
            assertEquals(2, events.length());
            JSONObject first = events.getJSONObject(0);
            JSONObject second = events.getJSONObject(1);
            assertEquals("level_start", first.getString("event"));
            assertEquals(1, first.getInt("event_seq"));
            assertEquals(0, first.getJSONArray("fps").length());
            assertFalse(first.has("device_idfa"));
            assertEquals("app_start", second.getString("event"));
            // event_seq follows the call count, not the position in the batch. app_start is the
            // third call, after the dropped level_end, so it expects 3.
            assertEquals(3, second.getInt("event_seq"));
            assertEquals(59, second.getJSONArray("fps").getInt(1));
            assertEquals("spring", second.getString("campaign"));
            // Both events share one session id.
            assertEquals(first.getString("sid"), second.getString("sid"));
            // Nothing else arrives within the shorter wait, so the three calls produced exactly
            // one request.
            assertNull(server.takeRequest(1));
        }
    }

    /** What the game does through Unity's JNI bridge, which ignores access: start the advertising-id lookup, wait for it. */
    private static String lookUpAdvertisingId() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // IDFA is a static field, so it is cleared to keep a value left by an earlier lookup from
        // passing the check.
        Aldatro.IDFA = null;
        Method determine = Aldatro.class.getDeclaredMethod("determineAdvertisingInfo");
        determine.setAccessible(true);
        determine.invoke(null);
        // The loop polls at most 100 times with 50 ms sleeps, about 5 seconds. A flag still set
        // after that fails the assertion below.
        for (int i = 0; i < 100 && Aldatro.CheckIdfa; i++) {
            Thread.sleep(50);
        }
        assertFalse(Aldatro.CheckIdfa);
        return Aldatro.IDFA;
    }

    @Test
    public void advertisingIdComesFromPlayServices() throws Exception {
        AdvertisingIdClient.deviceInfo = new AdvertisingIdClient.Info("id-1", false);
        assertEquals("id-1", lookUpAdvertisingId());
    }

    @Test
    public void withoutPlayServicesTheAmazonSettingsGiveTheAdvertisingId() throws Exception {
        // With deviceInfo null, the id is expected to come from the limit_ad_tracking and
        // advertising_id secure settings instead.
        AdvertisingIdClient.deviceInfo = null;
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(settings, "limit_ad_tracking", 0);
        Settings.Secure.putString(settings, "advertising_id", "amzn-1");
        assertEquals("amzn-1", lookUpAdvertisingId());
    }

    /** The host app's part: trust the analytics stand-in's certificate. */
    private void trust(AnalyticsServer server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // A KeyStore has to be loaded before entries can be set, and loading with null gives an
        // empty store.
        store.load(null, null);
        store.setCertificateEntry("analytics", server.rootCertificate());
        File file = folder.newFile("trust.p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The store password must match the trustStorePassword property set below.
            // TemporaryFolder deletes the file after the test.
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }
}
