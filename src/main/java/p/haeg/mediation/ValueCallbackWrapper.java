/*
 * Wraps a WebView ValueCallback so the wrapped callback receives a value at most once. Exceptions
 * it throws are logged, and also reported unless they are an OutOfMemoryError, instead of
 * propagating to the caller.
 */
package p.haeg.mediation;

import android.webkit.ValueCallback;

import androidx.annotation.Nullable;

public class ValueCallbackWrapper<T> implements ValueCallback<T> {

    public ValueCallback<T> callback;

    public ValueCallbackWrapper(@Nullable ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        try {
            if (callback != null) {
                callback.onReceiveValue(value);
            }
        } catch (OutOfMemoryError ex) {
            // Out-of-memory errors are only logged, with no report built.
            Logger2.log(ex);
        } catch (Exception ex) {
            Logger2.log(ex);
            CrashReporter.INSTANCE.logException(ex, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } finally {
            // The wrapped callback is used only once
            callback = null;
        }
    }

}
