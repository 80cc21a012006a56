package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendStandIn;

/** After init the SDK checks the ad SDKs it finds against the config's version ranges. */
@RunWith(RobolectricTestRunner.class)
public class AdapterCheckTest {

    private SdkHost host;

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aNetworkOutsideItsRangeReachesTheAppAndTheBackend() throws Exception {
        // The backend's data, with Ogury's range set below the stand-in's 5.0.0.
        Path data = Files.createTempDirectory("adapter-check");
        // Try-with-resources closes the directory stream, and the Iterable cast lets a for-each
        // loop walk it.
        try (var files = Files.list(Paths.get("stubs", "backend", "data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, data.resolve(f.getFileName()));
        }
        JSONObject config = new JSONObject(Files.readString(data.resolve("sdk_config.json")));
        // Both entries stay below 5.0.0: ad_ver 4.0.0 for sdk_ver 2.0.0 and 4.9.0 for sdk_ver
        // 2.23.0, which is the 4.0.0 - 4.9.0 range the log must show.
        config.getJSONObject("native_ad_support").put("ogury", new JSONArray("[{\"ad_ver\":\"4.0.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"4.9.0\",\"sdk_ver\":\"2.23.0\"}]"));
        Files.writeString(data.resolve("sdk_config.json"), config.toString());

        host = new SdkHost(new BackendStandIn(data)).start(true,
                new AHSdkConfiguration("test-key").setDebug(new AHSdkConfiguration.Debug(true, false)));
        assertTrue(SdkHost.await(host.initialized::get));
        // The body is matched as form fields: type names the failed check and manv the version
        // found.
        assertTrue(SdkHost.await(() -> host.backend.received("/event").stream()
                .anyMatch(r -> r.body.contains("type=ad_network_not_supported") && r.body.contains("manv=5.0.0"))));

        Map<AdSdk, AdapterVersionInfo> heard = new ConcurrentHashMap<>();
        synchronized (AdapterManager.INSTANCE) { // not while a later config load re-runs the check
            AdConfigManager.getInstance().setMismatchListener(heard::putAll);
            assertEquals(AdapterStatus.COMPLETE, AdapterManager.INSTANCE.getStatus(AdSdk.ADMOB));
            // Every adapter except Ogury must be COMPLETE; sdk.name() is the assertion message, so
            // a failure names the network.
            AdapterManager.INSTANCE.getAdapters().forEach((sdk, adapter) ->
                    assertEquals(sdk.name(), sdk == AdSdk.OGURY ? AdapterStatus.VERSION_MISMATCH : AdapterStatus.COMPLETE, adapter.getStatus()));
        }
        assertEquals("[OGURY]", heard.keySet().toString());
        assertEquals("5.0.0", heard.get(AdSdk.OGURY).getAdapterVersion());
        // The debug log must print the allowed range built from the two edited entries.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("AD NETWORKS DEBUGGER") && l.msg.contains("4.0.0 - 4.9.0")));
    }
}
