/*
 * Checks how crashes from uncaught exceptions are handled. Once initialization installs
 * UncaughtExceptionHandlerWrapper as the default handler, a crash is only saved, not sent. The
 * next initialization sends each saved crash once, as sdk_crash or app_crash, and the two test
 * crashes differ only in the classes on their stacks. AHStorage is the state that carries the
 * crash from one step to the next. It also holds the time of the last sent SDK crash, which
 * decides whether the same crash is saved again.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host, and
     * stop() shuts it down after the test.
     */
    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Builds one stack frame per class name, in the given order, with line numbers 1 to n.
     * classes[0] is therefore the top frame, the place the exception appears to be thrown from.
     */
    private static RuntimeException crash(String message, String... classes) {
        RuntimeException e = new RuntimeException(message);
        StackTraceElement[] stack = new StackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) stack[i] = new StackTraceElement(classes[i], "run", "F.java", i + 1);
        e.setStackTrace(stack);
        return e;
    }

    /** The exception ends a thread of the app, as an uncaught one does. */
    private static void crashIn(RuntimeException e) throws InterruptedException {
        // The throw escapes the thread's run, so the default uncaught handler runs on that thread
        // before it ends. join() therefore returns only after the handler has finished.
        Thread thread = new Thread(() -> { throw e; });
        thread.start();
        thread.join();
    }

    @Test
    public void crashesSavedBeforeInitAreSentAfterItOnceAndClassified() throws Exception {
        RuntimeException sdkCrash = crash("sdk crash", "p.haeg.mediation.AdRenderer2", "com.example.app.MainActivity");
        // A no-op handler stands in for the platform's, so the crash threads never reach JUnit.
        // Initialization wraps whatever default handler is set at that moment.
        Thread.UncaughtExceptionHandler platform = (t, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(platform);
        host.start(true);
        // Crashing before the wrapper is installed would reach only the no-op handler and save
        // nothing, so the test waits for both the wrapper and the init callback.
        assertTrue(SdkHost.await(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandlerWrapper && host.initialized.get()));
        crashIn(sdkCrash);
        crashIn(crash("app crash", "com.example.app.MainActivity"));
        // Crashes in the running process are only stored; nothing reaches the backend until the
        // next initialization.
        assertEquals(0, host.events("sdk_crash"));

        // The next start (as in a new process: the platform's handler, a first download) sends what was saved.
        Thread.setDefaultUncaughtExceptionHandler(platform);
        // The service's download result is set to success before initializing again, as on a first
        // download in a new process.
        ServiceRunner.INSTANCE.setDownloadStatus(AdResult2.SUCCESS);
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration("test-key"), () -> host.initialized.set(true));
        // Each kind is sent exactly once: the SDK-topped stack as sdk_crash and the app-only stack
        // as app_crash.
        assertTrue(SdkHost.await(() -> host.events("sdk_crash") == 1 && host.events("app_crash") == 1));
        // The body is form-encoded, so the message "app crash" appears with its space escaped as
        // %20.
        assertTrue(host.backend.received("/api/event").stream().anyMatch(r -> r.body.startsWith("type=app_crash&") && r.body.contains("app%20crash")));
        // Waiting for this stamp means the send is recorded before the repeat crash below is
        // judged against it.
        assertTrue(SdkHost.await(() -> AHStorage.getInstance().getLong("saved_exception_crash_last_time", 0L) != 0L));

        // The same SDK crash within 24 hours is not saved again, so the next init sends nothing more.
        crashIn(sdkCrash);
        // A null here shows the repeat was not stored, because it fell inside the 24-hour window
        // from the stamp.
        assertNull(AHStorage.getInstance().getString("saved_exception_crash", null));
        assertEquals(1, host.events("sdk_crash"));
        // After 24 hours it is saved again.
        AHStorage.getInstance().putLong("saved_exception_crash_last_time", System.currentTimeMillis() - 25 * 3600_000L);
        crashIn(sdkCrash);
        assertNotNull(AHStorage.getInstance().getString("saved_exception_crash", null));
    }
}
