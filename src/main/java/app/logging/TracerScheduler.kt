/*
 * Routes tracer work onto three kinds of threads: the main looper, one named scheduler thread, and
 * a lazily created pool for blocking I/O.
 */
package app.logging

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger

object TracerScheduler {
    /**
     * With a single thread, tasks given to execute run one at a time in submission order.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "tracer-scheduler")
    }

    /**
     * The pool is built on the first submitIo call and grows threads on demand, naming them
     * tracer-io-0, tracer-io-1 and so on.
     */
    private val bgIoExecutor: ExecutorService by lazy {
        // One counter shared by all threads of the pool
        val tid = AtomicInteger(0)
        Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "tracer-io-${tid.getAndIncrement()}")
        }
    }

    /**
     * The runnable itself runs on the scheduler thread, not the main thread; the main looper only
     * forwards it, and each call creates a new Handler.
     */
    fun postToMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post { execute(runnable) }
    }

    fun execute(runnable: Runnable): Unit = scheduler.execute(runnable)

    fun submitIo(runnable: Runnable): Future<*> = bgIoExecutor.submit(runnable)
}
