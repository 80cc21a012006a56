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

    public final BackendStandIn backend;
    public final AtomicBoolean initialized = new AtomicBoolean();

    public SdkHost() {
        this(new BackendStandIn());
    }

    /** A host whose backend stand-in answers from other data files. */
    public SdkHost(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Starts the backend (active or answering 403) and initializes the SDK with the key "test-key". */
    public SdkHost start(boolean active) throws Exception {
        return start(active, new AHSdkConfiguration("test-key"));
    }

    /** Starts the backend and initializes the SDK with the app's own configuration. */
    public SdkHost start(boolean active, AHSdkConfiguration configuration) throws Exception {
        backend.active = active;
        backend.start();
        backend.trust();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), configuration, () -> initialized.set(true));
        return this;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The events of this type (ErrorType in lower case) that the backend received. */
    public int events(String type) {
        int n = 0;
        for (BackendStandIn.Received r : backend.received("/api/event")) if (r.body.startsWith("type=" + type + "&")) n++;
        return n;
    }

    public void stop() throws Exception {
        try {
            backend.shutdown();
        } catch (java.io.IOException stillServing) {
            // A connection the SDK keeps open holds the server's queue; its port is closed already.
        }
    }
}
