/*
 * Starts the SDK against an active backend and checks that the ready callback fires and the SDK
 * reports itself initialized. It also checks that each of three resources is fetched once and that
 * the storage flag is set.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void initializeDownloadsTheConfigsAndTellsTheApp() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        assertTrue(AppHarbr.isInitialized());
        // Counts of exactly one mean no resource is fetched again after initialization completes.
        assertEquals(1, host.backend.received("/test-key/config.json").size());
        assertEquals(1, host.backend.received("/sdk_config/android").size());
        assertEquals(1, host.backend.received("/sdk.min.js").size());
        assertTrue(AHStorage.getInstance().getBoolean("ge_bl_exist"));
    }
}
