/*
 * Runs a wrapped task and keeps its failures from propagating. An IllegalStateException is dropped
 * silently. Other exceptions and OutOfMemoryError are logged, and any other Throwable is
 * swallowed.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

public class SafeRunnable implements Runnable {

    public Runnable task;

    public SafeRunnable(@NonNull Runnable task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception | OutOfMemoryError e) {
            if (e instanceof IllegalStateException) {
                return;
            }
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (Throwable ignore) {
            // Any other throwable is swallowed
        } finally {
            // Clears the task once it has run. A later `run` then logs a NullPointerException.
            task = null;
        }

    }
}
