/*
 * Routes SDK log messages from a java.util.logging Logger named "com.appharbr.sdk" to Android
 * logcat. The static block turns off parent handlers so records are not also printed by the root
 * handlers. The logger accepts every level and lets LogcatHandler filter from FINE up, while the
 * helper methods log at SEVERE, WARNING and CONFIG. LogcatHandler maps each record's level to a
 * logcat priority and writes the message plus any stack trace under one fixed tag.
 */
package p.haeg.mediation;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class Logger2 {

    public static final Logger logger = Logger.getLogger("com.appharbr.sdk");
    public static final LogcatHandler logHandler = new LogcatHandler();

    static {
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);

        logHandler.setLevel(Level.FINE);

        LogManager.getLogManager().addLogger(logger);

        attachHandler(logger, logHandler);
    }

    public static void logError(String message) {
        logError(message, null);
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }


    public static void logError(String message, Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    public static void logWarning(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }

    public static void logConfig(String message) {
        logConfig(message, null);
    }

    public static void logConfig(String message, Throwable throwable) {
        logger.log(Level.CONFIG, message, throwable);
    }


    public static void logException(Exception e) {
        // No-op.
    }

    public static void logException(Throwable t) {
        // No-op.
    }

    public static void log(String message) {
        logger.log(Level.INFO, message);
    }

    public static void log(Throwable t) {
        logError(t);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void info(String message) {
        log(message);
    }

    public static void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public static void error(String message) {
        logError(message);
    }

    public static void error(Throwable t) {
        logError(t);
    }

    public static void logError(Throwable t) {
        logError(t.getMessage(), t);
    }

    // Unlike logException, sends the throwable on to the crash reports.
    public static void report(Throwable t) {
        CrashReporter.INSTANCE.logException(t, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
    }

    public static void attachHandler(@NonNull Logger log, @NonNull Handler handler) {
        // Handlers are compared with equals, so the shared handler is added at most once even if
        // attachHandler runs again.
        for (final Handler h : log.getHandlers()) {
            if (h.equals(handler)) {
                return;
            }
        }
        log.addHandler(handler);
    }

    public static final class LogcatHandler extends Handler {
        /**
         * Maps the seven standard java.util.logging levels to android.util.Log priorities; FINEST,
         * FINER and FINE all become VERBOSE.
         */
        public static final WeakHashMap<Level, Integer> levelPriorities = new WeakHashMap<>(7);

        static {
            final int verbose = Log.VERBOSE;
            levelPriorities.put(Level.FINEST, verbose);
            levelPriorities.put(Level.FINER, verbose);
            levelPriorities.put(Level.FINE, verbose);
            levelPriorities.put(Level.CONFIG, Log.DEBUG);
            levelPriorities.put(Level.INFO, Log.INFO);
            levelPriorities.put(Level.WARNING, Log.WARN);
            levelPriorities.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(@NonNull LogRecord record) {
            // isLoggable drops records below the handler level FINE, so FINER and FINEST records
            // never reach logcat.
            if (isLoggable(record)) {
                // Levels outside the map, such as ALL or custom levels, fall back to VERBOSE.
                final int priority = levelPriorities.containsKey(record.getLevel()) ? levelPriorities.get(record.getLevel()) : Log.VERBOSE;
                // The newline separates the message from the stack trace appended below it.
                String msg = record.getMessage() + '\n';
                final Throwable thrown = record.getThrown();
                if (thrown != null) {
                    msg += Log.getStackTraceString(thrown);
                }
                Log.println(priority, "[AppHarbrSDK]", msg);
            }
        }

        @Override
        public void flush() { /* nothing */ }

        @Override
        public void close() { /* nothing */ }
    }


}
