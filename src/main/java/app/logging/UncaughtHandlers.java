/*
 * Installs a process-wide default uncaught-exception handler without dropping an existing one.
 * Under a shared lock, addDefaultHandler reads the current default. It either installs the new
 * handler alone or chains it in front of the old one, so each handler added later runs before the
 * handlers already installed.
 */
package app.logging;

public abstract class UncaughtHandlers {
    private static final Object LOCK = new Object();

    /**
     * A null side is dropped, not wrapped: (null, h) returns h and (h, null) returns h. Only two
     * non-null handlers produce a ChainedExceptionHandler.
     */
    private static Thread.UncaughtExceptionHandler chainHandlers(Thread.UncaughtExceptionHandler first, Thread.UncaughtExceptionHandler second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return new ChainedExceptionHandler(first, second);
    }

    public static void addDefaultHandler(Thread.UncaughtExceptionHandler handler) {
        Object obj = LOCK;
        // The lock makes read-then-set atomic among callers of this method, so two concurrent adds
        // cannot both chain onto the same old default and lose one handler.
        synchronized (obj) {
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultUncaughtExceptionHandler == null) {
                Thread.setDefaultUncaughtExceptionHandler(handler);
            } else {
                // A null handler with an existing default leaves that default unchanged.
                Thread.setDefaultUncaughtExceptionHandler(chainHandlers(handler, defaultUncaughtExceptionHandler));
            }
        }
    }
}
