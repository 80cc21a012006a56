/*
 * Runs ad tasks through a single shared AsyncExecutor, either on the main thread or in the
 * background, immediately or after a delay. Callers get the one instance from getInstance and pick
 * the method that matches the thread, delay and callback they need. Most task methods catch any
 * Exception or OutOfMemoryError, log it and report it to CrashReporter instead of rethrowing. The
 * two scheduleRepeating wrappers and the Runnable methods have no such guard, so their failures
 * reach the caller.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdExecutor {
    public static AdExecutor instance;
    public static final Object lock = new Object();
    public final AsyncExecutor executor = new AsyncExecutor();

    /**
     * Creates the instance lazily: it checks before and after taking lock, so concurrent first
     * calls create only one object.
     */
    public static AdExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdExecutor();
                }
            }
        }
        return instance;
    }

    public AsyncExecutor getExecutor() {
        return executor;
    }

    public <T> void runOnMain(@NonNull AdTask<T> sdkTask) {
        try {
            executor.runOnMainThread(sdkTask, null, TaskThread.MAIN);
        } catch (Exception | OutOfMemoryError e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Nullable
    public <T> ScheduledFuture<?> scheduleInBackground(@NonNull AdTask<T> sdkTask, long delay, @NonNull TimeUnit unit) {
        ScheduledFuture<?> future = null;
        try {
            future = executor.schedule(sdkTask, null, delay, unit, TaskThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        // Null means scheduling threw, so callers must not cancel or await the result without a
        // null check.
        return future;
    }

    /**
     * A null task is ignored without logging.
     */
    public <T> void runInBackground(@Nullable AdTask<T> sdkTask) {
        if (sdkTask == null) {
            return;
        }
        try {
            executor.runAsync(sdkTask, null, TaskThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public void execute(@NonNull Runnable runnable) {
        executor.post(runnable);
    }

    /** A task handed to execute runs on the main thread, as a Runnable does. */
    public <T> void execute(@Nullable AdTask<T> sdkTask) {
        if (sdkTask != null) runOnMain(sdkTask);
    }

    public void executeDelayed(@NonNull Runnable runnable, long delayMs) {
        executor.postDelayed(runnable, delayMs);
    }

    public <T> void runWithCallback(@NonNull AdTask<T> sdkTask, @Nullable ResultCallback2<T> resultCallback) {
        try {
            executor.runAsync(sdkTask, resultCallback, TaskThread.BACKGROUND);
        } catch (Exception | OutOfMemoryError e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * Any exception from scheduleRepeating propagates, unlike runWithCallback, which guards the
     * same kind of submission.
     */
    public <T> void scheduleWithCallback(@NonNull AdTask<T> sdkTask, @Nullable ResultCallback2<T> resultCallback,
                                         long delay, @NonNull TimeUnit unit) {
        executor.scheduleRepeating(
                sdkTask, resultCallback, delay, unit, false, TaskThread.BACKGROUND
        );
    }


    /**
     * Same as scheduleWithCallback but with no result callback, and likewise unguarded.
     */
    public <T> void scheduleDelayed(@NonNull AdTask<T> sdkTask, long delay, @NonNull TimeUnit unit) {
        executor.scheduleRepeating(
                sdkTask, null, delay, unit, false, TaskThread.BACKGROUND
        );
    }

}
