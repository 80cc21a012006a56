/*
 * Stores exception stack traces in AHStorage and sends them as internal events, suppressing
 * repeats. reportCrash sorts a crash by whether its cause's stack passes through the SDK's own
 * packages. App crashes overwrite a single key unconditionally, while SDK crashes go through the
 * same repeat check as logged exceptions. logException saves and sends at once, and
 * sendSavedCrashes sends both stored crash kinds later.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;

import java.io.IOException;

public enum CrashReporter {
    INSTANCE;

    public final boolean isIoException(Exception exception) {
        // IOExceptions are never saved, and so never sent by logException, because saveIfNew
        // rejects them first.
        return exception instanceof IOException;
    }

    public boolean reportCrash(@NonNull final Exception exception) {
        if (!isSdkCrash(exception)) {
            AHStorage.getInstance().putString("saved_a_crash", AdUtils.stackTraceToString(exception));
            return false;
        }
        return saveIfNew(exception, "saved_exception_crash");
    }

    public void logException(@NonNull final Throwable exception, @NonNull final String sotrageKey, @NonNull final ErrorType errorType, @NonNull final String throwableId, @Nullable final AdContent adContent) {
        // Wraps the Throwable in a new Exception for the other overload. The IOException check
        // then sees the wrapper, not the original.
        logException(new Exception(exception), sotrageKey, errorType, throwableId, adContent);
    }

    public void logException(@NonNull final Exception exception, @NonNull final String sotrageKey, @NonNull final ErrorType errorType, @NonNull final String throwableId, @Nullable final AdContent adContent) {
        // Sends only when the trace was just saved. A repeat inside the window or an IOException
        // produces no event.
        if (!saveIfNew(exception, sotrageKey)) {
            return;
        }
        sendSavedException(sotrageKey, errorType, throwableId, adContent);
    }

    public void sendSavedCrashes(@Nullable final AdContent adContent) {
        sendSavedException("saved_exception_crash", ErrorType.SDK_CRASH, "crash", adContent);
        sendSavedException("saved_a_crash", ErrorType.APP_CRASH, "app_crash", adContent);
    }

    /**
     * An exception with no cause counts as an SDK crash. Otherwise only the cause's frames are
     * checked, and a single frame in a p.haeg. or com.appharbr class is enough.
     */
    public final boolean isSdkCrash(@NonNull final Exception exception) {
        final Throwable cause = exception.getCause();
        if (cause == null) {
            return true;
        } else {
            for (StackTraceElement ste : cause.getStackTrace()) {
                if (ste.getClassName().startsWith("p.haeg.") || ste.getClassName().startsWith("com.appharbr")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean saveIfNew(@NonNull final Exception exception, @NonNull final String sotrageKey) {
        if (isIoException(exception)) return false;
        final String exceptionStr = AdUtils.stackTraceToString(exception);
        if (isNewError(sotrageKey, exceptionStr)) {
            AHStorage.getInstance().putStringWithTime(sotrageKey, exceptionStr);
        } else {
            return false;
        }
        return true;
    }

    public final boolean isNewError(@NonNull final String sotrageKey, @NonNull final String exceptionStr) {
        // A trace is new when no _last entry exists or the trace does not contain it. Otherwise it
        // is new only if the _last_time entry is more than 86400000 ms old. For example, 23 hours
        // later the difference is 82800000, so it is still a repeat.
        String lastLocationStr = AHStorage.getInstance().getString(sotrageKey + "_last", null);
        if (lastLocationStr == null || !exceptionStr.contains(lastLocationStr)) return true;
        final long lastTime = AHStorage.getInstance().getLong(sotrageKey + "_last_time", 0L);
        return (System.currentTimeMillis() - lastTime) > 86400000L;
    }

    public final void sendSavedException(@NonNull final String sotrageKey,
                                         @NonNull final ErrorType errorType,
                                         @NonNull final String throwableId,
                                         @Nullable final AdContent adContent) {
        // No event is sent before the SDK context exists.
        if (AppHarbr.getContext() == null) return;
        final String savedException = AHStorage.getInstance().getString(sotrageKey, null);
        // A missing saved trace cancels SDK and app crash events only. Other error types still
        // send an event.
        if (savedException == null && (errorType == ErrorType.SDK_CRASH || errorType == ErrorType.APP_CRASH))
            return;
        // A fresh AdContent is used when the caller gives none. The payload is the saved trace
        // passed through safeSubstring with bounds 0 and 5000.
        final AdContent content = adContent == null ? new AdContent("", null) : adContent;
        content.setPayload(AdUtils.safeSubstring(savedException, 0, 5000));
        Logger.sendEventInternal(sotrageKey, errorType, throwableId, "", content);
    }
}
