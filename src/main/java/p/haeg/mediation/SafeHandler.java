/*
 * An Android Handler that reports exceptions and OutOfMemoryError raised while dispatching,
 * handling or sending messages to CrashReporter instead of letting them propagate. The constructor
 * binds to the main looper for TaskThread.MAIN and otherwise to the calling thread's looper.
 */
package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public class SafeHandler extends Handler {

    public SafeHandler(TaskThread thread) {
        // For any other TaskThread the constructing thread must have a looper; with none,
        // Looper.myLooper() is null and the Handler constructor throws.
        super(thread == TaskThread.MAIN
                ? Looper.getMainLooper()
                : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        try {
            // Covers posted Runnables as well as handleMessage, since Handler.dispatchMessage
            // invokes both.
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError t) {
            CrashReporter.INSTANCE.logException(t, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError t) {
            CrashReporter.INSTANCE.logException(t, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError t) {
            CrashReporter.INSTANCE.logException(t, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
            // A failed send returns false, the value Handler uses when a message could not be
            // queued.
            return false;
        }
    }
}
