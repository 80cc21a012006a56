package p.haeg.mediation;

import androidx.annotation.NonNull;

/**
 * This class is a wrapper for handling uncaught exceptions in Java.
 * It implements the UncaughtExceptionHandler interface.
 */
public class UncaughtExceptionHandlerWrapper implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final CrashListener crashListener;

    /**
     * Interface to handle crash events.
     */
    public interface CrashListener {
        /**
         * This method is called when a crash occurs.
         *
         * @param e The Throwable instance representing the crash.
         */
        void onCrash(@NonNull Throwable e);

        void onSessionEnd();
    }

    /**
     * Constructor for UncaughtExceptionHandlerWrapper.
     *
     * @param crashListener The CrashListener to be notified on crashes.
     */
    public UncaughtExceptionHandlerWrapper(CrashListener crashListener) {
        this.crashListener = crashListener;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * This method is called when an uncaught exception is thrown.
     * It notifies the crashListener and then delegates to the default handler.
     *
     * @param thread The thread where the exception was thrown.
     * @param e      The Throwable instance representing the uncaught exception.
     */
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable e) {
        crashListener.onCrash(e);
        defaultHandler.uncaughtException(thread, e);
    }
}
