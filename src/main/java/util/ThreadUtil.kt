/*
 * Throws, naming the current thread, when called off the main thread.
 */
package util

import android.os.Looper

object ThreadUtil {
    @JvmStatic
    fun assertMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not the main thread: " + Thread.currentThread().name }
    }
}
