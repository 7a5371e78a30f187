package media

import android.content.Context
import java.io.File

/**
 * Photos the user takes or picks for landscapes.
 */
class MediaStorage(private val context: Context) {
    /**
     * Under the app's private files; this getter doesn't create it.
     */
    val dir: File
        get() = File(context.filesDir, "media")
}
