package p.haeg.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/** The host app's part in the tests: the backend stand-in, and the SDK started against it. */
public final class SdkHost {

    public final BackendStandIn backend = new BackendStandIn();
    public final AtomicBoolean initialized = new AtomicBoolean();

    /** Starts the backend (active or answering 403) and initializes the SDK with the key "test-key". */
    public SdkHost start(boolean active) throws Exception {
        backend.active = active;
        backend.start();
        backend.trust();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration("test-key"),
                () -> initialized.set(true));
        return this;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    public void stop() throws Exception {
        backend.shutdown();
    }
}
