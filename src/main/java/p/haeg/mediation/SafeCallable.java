/*
 * Runs a wrapped task as an AdTask, logging and reporting any Exception or OutOfMemoryError it
 * throws. call returns null in that case, after clear, or when the task itself returns null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

public class SafeCallable<T> implements AdTask<T> {

    public Task<T> task;

    public SafeCallable(@NonNull Task<T> task) {
        this.task = task;
    }

    @Override
    public void clear() {
        task = null;
    }

    @Override
    public T call() throws Exception {
        try {
            // The task is read once into a local, so a clear running between the null check and
            // the call cannot cause a null dereference.
            Task<T> current = task;
            if (current != null) {
                return current.run();
            }
        } catch (Exception | OutOfMemoryError t) {
            Logger2.logError(t);
            CrashReporter.INSTANCE.logException(t, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
        return null;
    }

    public interface Task<T> {
        T run();
    }
}
