/*
 * Checks that a key the backend turns down, with the host started as false, leaves the SDK
 * uninitialized in both the host's flag and AppHarbr, while storage marks the client inactive and
 * keeps the refused key.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class: the SDK keeps its state for the whole JVM, and each test class gets a fresh one. */
@RunWith(RobolectricTestRunner.class)
public class InactiveKeyTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void aKeyTheBackendRefusesStopsTheSdk() throws Exception {
        host.start(false);
        // Defaults of true and null make an unwritten entry read as not yet done, so the poll
        // waits for both storage writes as well as the config request.
        assertTrue(SdkHost.await(() -> !host.backend.received("/test-key/config.json").isEmpty()
                && !AHStorage.getInstance().getBoolean("client_active", true)
                && AHStorage.getInstance().getString("client_last_key", null) != null));
        assertFalse(host.initialized.get());
        assertFalse(AppHarbr.isInitialized());
        assertEquals("test-key", AHStorage.getInstance().getString("client_last_key", null));
    }
}
