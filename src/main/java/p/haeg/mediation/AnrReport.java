/*
 * What the ANR watchdog reports when the main thread stays blocked: an unchecked throwable whose
 * cause chain holds the main thread's stack first, then the stacks of the other threads asked for.
 * Each link's message is "<thread name> (state = <state>)".
 */
package p.haeg.mediation;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class AnrReport extends Error {

    public final long durationMillis;

    private AnrReport(@NonNull Throwable mainThreadTrace, long durationMillis) {
        super("Application Not Responding for at least " + durationMillis + " ms.", mainThreadTrace);
        this.durationMillis = durationMillis;
    }

    /** Main thread plus the threads whose names start with threadNamePrefix, or all threads. */
    @NonNull
    public static AnrReport create(long durationMillis, @Nullable String threadNamePrefix, boolean reportAllThreads) {
        Thread main = Looper.getMainLooper().getThread();
        Throwable others = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            boolean wanted = reportAllThreads || (threadNamePrefix != null && thread.getName().startsWith(threadNamePrefix));
            if (thread != main && wanted) {
                others = threadTrace(thread, entry.getValue(), others);
            }
        }
        return new AnrReport(threadTrace(main, main.getStackTrace(), others), durationMillis);
    }

    /** Main thread only. */
    @NonNull
    public static AnrReport create(long durationMillis) {
        return create(durationMillis, null, false);
    }

    private static Throwable threadTrace(Thread thread, StackTraceElement[] stack, @Nullable Throwable next) {
        Throwable trace = new Throwable(thread.getName() + " (state = " + thread.getState() + ")", next);
        trace.setStackTrace(stack);
        return trace;
    }
}
