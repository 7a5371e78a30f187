package runtime

import android.os.Handler
import android.os.Looper

/**
 * The app's threads; the main one, with its handler.
 */
class ThreadManager {
    class Thread(private val looper: Looper) {
        /**
         * Each call makes a new Handler; all of them share the one looper.
         */
        fun getHandler(): Handler = Handler(looper)
    }

    fun getMain(): Thread = Thread(Looper.getMainLooper())

    companion object {
        val instance = ThreadManager()
    }
}
