/*
 * Posts work to a Handler on the given looper, wrapping each runnable in SafeRunnable and turning
 * any failure to post into a false result after logging it.
 */
package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class SafeHandlerPoster {
    public final Handler handler;

    public SafeHandlerPoster(@NonNull Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(@NonNull Runnable runnable) {
        try {
            return handler.post(new SafeRunnable(runnable));
        } catch (Exception e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError e) {
            Logger2.log(e);
        }
        return false;
    }

    public boolean postDelayed(@NonNull Runnable runnable, long delay) {
        try {
            // Same handling as post; the delay is in milliseconds, as Handler.postDelayed expects.
            return handler.postDelayed(new SafeRunnable(runnable), delay);
        } catch (Exception e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError e) {
            Logger2.log(e);
        }
        return false;
    }
}
