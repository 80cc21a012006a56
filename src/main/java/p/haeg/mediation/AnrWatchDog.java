/*
 * Detects a blocked main thread by posting a reset task to it and checking, after sleeping,
 * whether the task ran. The watchdog thread and the main thread share the volatile elapsedMillis
 * and anrReported. The watchdog adds to the counter, and the main-thread task zeroes both. When
 * the counter survives a sleep, the threshold provider may extend the wait; otherwise an AnrReport
 * goes to the listener once per blocked episode.
 */
package p.haeg.mediation;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnrWatchDog extends Thread {

    /**
     * Default listener rethrows the report on the watchdog thread, which ends run. The lambda can
     * throw it only because AnrReport is an unchecked throwable.
     */
    public static final AnrListener THROWING_LISTENER = r -> {
        throw r;
    };
    /**
     * Returning 0 means an ANR is reported as soon as one full interval passes without a reset.
     */
    public static final ThresholdProvider ZERO_THRESHOLD = elapsed -> 0L;
    public static final InterruptListener NOOP_INTERRUPT_LISTENER = e -> {
    };
    public AnrListener anrListener = THROWING_LISTENER;
    public ThresholdProvider thresholdProvider = ZERO_THRESHOLD;
    public InterruptListener interruptListener = NOOP_INTERRUPT_LISTENER;
    public final int timeoutMillis;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String threadName = "Monitor_Thread";
    public boolean reportAllThreads = false;
    public boolean ignoreDebugger = false;
    public volatile long elapsedMillis = 0;
    public volatile boolean anrReported = false;
    public final Runnable resetRunnable = () -> {
        elapsedMillis = 0;
        anrReported = false;
    };
    public static AnrWatchDog instance;

    public AnrWatchDog() {
        this(5000);
    }

    public AnrWatchDog(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        long interval = timeoutMillis;
        while (!isInterrupted()) {
            // The main thread resets the counter; if it is still set after sleeping, the main thread is blocked
            boolean needPost = (elapsedMillis == 0);
            elapsedMillis += interval;
            // Posting only when the counter was zero keeps a single reset queued while the main
            // thread stays blocked.
            if (needPost) {
                mainHandler.post(resetRunnable);
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                interruptListener.onInterrupted(e);
                return;
            }
            // Zero means the reset ran during the sleep. anrReported stays true until the main
            // thread runs the reset, so a long block is reported only once.
            if (elapsedMillis == 0 || anrReported) {
                continue;
            }

            // While a debugger is attached, the block is marked as reported without notifying,
            // because paused execution also stalls the main thread.
            if (!ignoreDebugger && (Debug.isDebuggerConnected() || Debug.waitingForDebugger())) {
                anrReported = true;
                continue;
            }
            // A positive result becomes the next sleep, so the check repeats after that extra wait
            // with elapsedMillis still growing; zero or less reports now. Example with 5000 ms and
            // ZERO_THRESHOLD: the reset is posted, the thread sleeps 5000 ms, finds 5000 still set
            // and reports 5000.
            interval = thresholdProvider.computeTimeout(elapsedMillis);
            if (interval > 0) {
                continue;
            }
            final AnrReport anrReport;
            if (threadName != null) {
                anrReport = AnrReport.create(elapsedMillis, threadName, reportAllThreads);
            } else {
                anrReport = AnrReport.create(elapsedMillis);
            }
            anrListener.onAnrDetected(anrReport);

            // Back to the base interval for the next blocked episode.
            interval = timeoutMillis;
            anrReported = true;
        }
    }

    public interface AnrListener {
        void onAnrDetected(@NonNull AnrReport anrError);
    }

    public interface ThresholdProvider {
        long computeTimeout(long elapsedMillis);
    }

    public interface InterruptListener {
        void onInterrupted(@NonNull InterruptedException exception);
    }

    @NonNull
    public AnrWatchDog setAnrListener(@Nullable final AnrListener listener) {
        if (listener == null) {
            anrListener = THROWING_LISTENER;
        } else {
            anrListener = listener;
        }
        return this;
    }

    /**
     * Only the first call creates and starts the thread; later calls are ignored along with their
     * listener. A null listener falls back to THROWING_LISTENER.
     */
    public static void startWatchDog(AnrListener anrListener) {
        if (instance == null) {
            instance = new AnrWatchDog();
            instance.setAnrListener(anrListener);
            instance.start();
        }
    }
}
