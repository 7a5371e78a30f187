/*
 * Holds lazily created shared threading helpers; mainHandler posts work to the Android main
 * looper.
 */
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MainThreads {

    private val backgroundExecutor: ExecutorService by lazy { Executors.newFixedThreadPool(1) }

    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
