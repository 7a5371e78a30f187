/*
 * Static logging facade with a singleton, a per-thread context slot and a sink. Its verbose,
 * debug, warning and error entry points all take a message, an optional throwable, an int mask and
 * a marker object.
 */
package app.logging;

public final class Logger {
    public static final Logger INSTANCE;
    private static final ThreadLocal threadContext;
    private static LogSink sink;

    private Logger() {
    }

    public static void logVerbose(String message, Throwable throwable, int mask, Object marker) {
    }

    public static void logDebug(String message, Throwable throwable, int mask, Object marker) {
    }

    public static void logWarning(String message, Throwable throwable, int mask, Object marker) {
    }

    public static void logError(String message, Throwable throwable, int mask, Object marker) {
    }

    static {
        Logger logger = new Logger();
        INSTANCE = logger;
        threadContext = new ThreadLocal<>();
        // The sink field is static and non-final and starts as the default sink's singleton.
        sink = DefaultLogSink.INSTANCE;
    }
}
