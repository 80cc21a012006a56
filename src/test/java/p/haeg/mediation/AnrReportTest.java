/*
 * Adds fake ANR exit records through Robolectric's ActivityManager shadow, each with a thread dump
 * whose main thread is blocked in a given frame. The test then checks that the SDK reports the ANR
 * and classifies it by that frame. The first ANR, blocked in an SDK-package class, must reach
 * /api/event as sdk_anr. The second, blocked in app code, is picked up by restarting the monitor
 * directly and must count as app_anr.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class AnrReportTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** The system keeps the trace of a process ended by an ANR, blocked in the given frame. */
    private static void anrExit(long time, String frame) {
        // Laid out like an Android thread dump: a pid header, then the main thread's state line,
        // with the given frame on top before its lock wait, and then another thread.
        String trace = "----- pid 42 -----\n\n"
                + "\"main\" prio=5 tid=1 Blocked\n"
                + "  | state=S schedstat=( 1 2 3 ) utm=1 stm=0 core=0 HZ=100\n"
                + "  at " + frame + "\n"
                + "  - waiting to lock <0x0abc> (a java.lang.Object) held by thread 12\n"
                + "  at com.example.app.MainActivity.onCreate(MainActivity.java:20)\n\n"
                + "\"Signal Catcher\" daemon prio=5 tid=2 Runnable\n";
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Each call adds one more record with pid 42, matching the trace header; the first record
        // stays in the shadow's list for the second step.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setPid(42).setTimestamp(time)
                .setReason(ApplicationExitInfo.REASON_ANR)
                .setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8))).build());
    }

    @Test
    public void anrOfTheLastRunIsSentAndClassified() throws Exception {
        anrExit(1, "p.haeg.mediation.AdRenderer2.render(AdRenderer2.java:10)");
        host.start(true);
        // host.events counts the events of that type the backend received, so exactly one ANR
        // report must arrive.
        assertTrue(SdkHost.await(() -> host.events("sdk_anr") == 1));
        assertTrue(host.backend.received("/api/event").stream().anyMatch(r -> r.body.startsWith("type=sdk_anr&") && r.body.contains("AdRenderer2.render")));

        // In a later process (extraction not yet done), an ANR blocked in the app's own code is the app's.
        anrExit(2, "com.example.app.Store.load(Store.java:5)");
        AnrTraceExtractor.extracted.set(false);
        // Run directly on the IO dispatcher instead of through a new host start, so the same host
        // and backend keep counting.
        AnrReporter.INSTANCE.startAnrMonitor(Dispatchers.getIO());
        assertTrue(SdkHost.await(() -> host.events("app_anr") == 1));
        // The first record is still in the system's list, so this checks it is not reported a
        // second time.
        assertEquals(1, host.events("sdk_anr"));
    }
}
