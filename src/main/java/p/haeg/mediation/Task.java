/*
 * Adapts a no-argument Action to a Callable whose result is always null. clear drops the action,
 * so later calls do nothing.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

public class Task implements AdTask<Object> {

    public Action<Object> task;

    public interface Action<T> {
        void run();
    }

    public Task(@NonNull Action<Object> task) {
        this.task = task;
    }

    @Override
    public void clear() {
        this.task = null;
    }

    @Override
    public Object call() throws Exception {
        // Exceptions and OutOfMemoryError are logged and reported but never rethrown, so call
        // returns normally.
        try {
            Action<Object> action = this.task;
            if (action != null) {
                action.run();
            }
        } catch (Exception | OutOfMemoryError ex) {
            Logger2.logException(ex);
            CrashReporter.INSTANCE.logException(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }
}
