/*
 * Runs AdTask work on a thread pool, on the main looper or on a scheduled pool, and hands each
 * result to an optional ResultCallback2 on either the main thread or a dedicated background looper
 * thread. Each runner catches Exception and OutOfMemoryError from the task, logs or reports it,
 * and then passes whatever result it has, null after a failure, to deliver. The looper thread
 * starts in the constructor and sets backgroundHandler only once its looper is prepared.
 */
package p.haeg.mediation;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {

    public final SafeHandlerPoster mainHandler = new SafeHandlerPoster(Looper.getMainLooper());
    public final ThreadPoolExecutor threadPool;
    public final ScheduledExecutorService scheduler;

    public SafeHandlerPoster backgroundHandler;
    public final Thread looperThread;

    public AsyncExecutor() {
        this(10, 20, true, 10);
    }

    public AsyncExecutor(int corePoolSize, int maximumPoolSize, boolean allowCoreThreadTimeout, int scheduledPoolSize) {
        // Keep-alive is 1 second when allowCoreThreadTimeout is true and 0 otherwise. The work
        // queue is a LinkedBlockingQueue created without a capacity.
        this.threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, allowCoreThreadTimeout ? 1 : 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        this.scheduler = Executors.newScheduledThreadPool(scheduledPoolSize);

        // Initialize the looper thread
        this.looperThread = new Thread(new SafeRunnable(() -> {
            // Runs on the new thread: prepare binds a looper to it, the handler for that looper is
            // stored in backgroundHandler, and loop then blocks to serve posted messages.
            Looper.prepare();
            if (Looper.myLooper() != null) {
                backgroundHandler = new SafeHandlerPoster(Looper.myLooper());
                // Start the message loop in the background thread
                Looper.loop();
            }
        }));

        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

    public <R> void runAsync(@NonNull final AdTask<R> task, final @Nullable ResultCallback2<R> callback, TaskThread deliverOn) {
        // invoke gets no callback here. Both its rethrown Exception and its null return on
        // OutOfMemoryError end with res null, and that null is still delivered.
        threadPool.execute(() -> {
            R res = null;
            try {
                res = invoke(task, null);
            } catch (Exception | OutOfMemoryError e) {
                CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            }
            deliver(callback, res, deliverOn);
        });
    }


    public <R> void runOnMainThread(@NonNull final AdTask<R> task, final @Nullable ResultCallback2<R> callback, TaskThread deliverOn) {
        mainHandler.post(() -> {
            R res = null;
            try {
                res = task.call();
            } catch (Exception | OutOfMemoryError e) {
                Logger2.log(e);
                CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            } finally {
                task.finish();
            }
            deliver(callback, res, deliverOn);
        });
    }

    /**
     * Runs the task on the calling thread and passes the result to the callback synchronously. An
     * Exception thrown by call or by the callback is logged and rethrown. An OutOfMemoryError is
     * logged and becomes a null return. finish runs in every case.
     */
    public static <R> R invoke(@NonNull AdTask<R> task, @Nullable ResultCallback2<R> callback) throws Exception {
        R res = null;
        try {
            res = task.call();
            if (callback != null) callback.onResult(res);
        } catch (Exception e) {
            Logger2.log(e);
            throw e;
        } catch (OutOfMemoryError ex) {
            Logger2.log(ex);
            return null;
        } finally {
            task.finish();
        }
        return res;
    }

    public <R> void scheduleRepeating(
            @NonNull final AdTask<R> task,
            @Nullable final ResultCallback2<R> callback,
            long delay,
            @NonNull final TimeUnit unit,
            final boolean repeat,
            TaskThread deliverOn) {
        try {
            // Each run schedules the next one only after it has finished and delivered its result,
            // so runs are spaced by the delay measured from the end of the previous run. For
            // example, a 5 second delay and a 2 second task give starts about 7 seconds apart.
            scheduler.schedule(() -> {
                R res = null;
                try {
                    res = task.call();
                } catch (Exception | OutOfMemoryError e) {
                    CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                    Logger2.log(e);
                }

                // Deliver the result to the callback
                deliver(callback, res, deliverOn);

                // If repeating is true, schedule the next execution
                if (repeat) {
                    this.scheduleRepeating(task, callback, delay, unit, true, TaskThread.BACKGROUND);
                }

            }, delay, unit);
        } catch (Exception e) {
            // Catches a failure to schedule, such as a rejected execution, logs and reports it,
            // and returns without running the task.
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    public <R> ScheduledFuture<?> schedule(final @NonNull AdTask<R> task,
                                           final @Nullable ResultCallback2<R> callback,
                                           long delay,
                                           final @NonNull TimeUnit unit,
                                           TaskThread deliverOn) {

        // Runs the task once. The returned future lets the caller cancel the run before it starts.
        return scheduler.schedule(() -> {
            R res = null;
            try {
                res = task.call();
            } catch (Exception e) {
                CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
                Logger2.log(e);
            } catch (OutOfMemoryError ex) {
                Logger2.log(ex);
            }
            deliver(callback, res, deliverOn);
        }, delay, unit);
    }

    public void post(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public final <R> void deliver(@Nullable final ResultCallback2<R> callback, final R res, TaskThread deliverOn) {
        // Without a callback nothing is delivered. With a callback, deliverOn must not be null,
        // because switching on a null enum throws NullPointerException.
        if (callback == null) return;
        switch (deliverOn) {
            case MAIN:
                mainHandler.post(() -> callback.onResult(res));
                break;
            case BACKGROUND:
                // backgroundHandler stays null until the looper thread has prepared its looper.
                // Deliveries in that window go to the main thread, and an event recording the init
                // state and the session length is sent.
                if (backgroundHandler == null) {
                    mainHandler.post(() -> callback.onResult(res));
                    Logger.sendEvent(ErrorType.MAIN_THREAD, "Running on Main Thread. " +
                            "Is Init Done? " +
                            AppHarbr.isInitialized() + " Session duration in seconds: " +
                            SdkSession.INSTANCE.getSessionDurationSeconds());
                } else {
                    backgroundHandler.post(() -> callback.onResult(res));
                }
                break;
        }
    }

}
