package xm

import android.content.Intent
import results.ActivityResults
import screen.ActivityResult

object ActivityResultReader {
    /**
     * The returned uri and extras go with the result.
     */
    @JvmStatic
    fun read(result: ActivityResult, data: Intent?) {
        // The uri is set before handling, so the handler can read it.
        result.url = data?.data?.toString()
        ActivityResults.handle(result, data)
    }
}
