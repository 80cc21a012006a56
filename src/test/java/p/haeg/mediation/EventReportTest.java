/*
 * Checks two paths to the event endpoint. An exception passed to CrashReporter.logException is
 * sent once, and logging it again after its time is stored does not send it again.
 * Logger.sendEvent samples each event type by the "rates" entry of the block-list JSON, so a rate
 * of 0 drops DEBUG events while the default of 1 lets CONFIG_FAILED through.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.storage.AHStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void loggedExceptionReachesTheEventEndpointOnceAndRatesGateEvents() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        IllegalStateException e = new IllegalStateException("boom");
        // The first log stores the stack under the "saved_exception" key and then its time under
        // the same key with the "_last_time" suffix.
        CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        // Sent once its time is stored, which is written after the stack itself.
        assertTrue(SdkHost.await(() -> AHStorage.getInstance().getLong("saved_exception_last_time", 0L) != 0L));
        // The same exception is logged again after its time is stored, so the count of exactly one
        // sdk_exception event below shows it was not resent.
        CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);

        // Edits the live config JSON in place. "debug": 0 drops every DEBUG event, and "default":
        // 1 sends types with no entry of their own.
        SdkConfigHolder.INSTANCE.getBlockListProvider().getJson().put("rates", new JSONObject().put("debug", 0).put("default", 1));
        Logger.sendEvent(ErrorType.DEBUG, "sampled out");
        Logger.sendEvent(ErrorType.CONFIG_FAILED, "sent");
        assertTrue(SdkHost.await(() -> host.events("config_failed") == 1));

        assertEquals(1, host.backend.received("/api/event").stream()
                .filter(r -> r.body.startsWith("type=sdk_exception&") && r.body.contains("boom")).count());
        // The DEBUG event sent before the awaited CONFIG_FAILED one never reached the backend.
        assertEquals(0, host.events("debug"));
    }
}
