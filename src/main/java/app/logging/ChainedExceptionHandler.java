/*
 * Combines two uncaught-exception handlers into one that reports each throwable to the first
 * handler and then to the second. Both handlers are stored unchanged, and neither is checked for
 * null here.
 */
package app.logging;

public final class ChainedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler first;
    private final Thread.UncaughtExceptionHandler second;

    public ChainedExceptionHandler(Thread.UncaughtExceptionHandler first, Thread.UncaughtExceptionHandler second) {
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Because the second call sits in finally, the second handler runs even if the first
        // throws, and the first's exception propagates after it. If both throw, the second
        // handler's exception replaces the first's.
        try {
            this.first.uncaughtException(thread, throwable);
        } finally {
            this.second.uncaughtException(thread, throwable);
        }
    }
}
