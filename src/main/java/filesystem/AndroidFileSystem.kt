/*
 * Gives the context's private files and cache directories, read anew on each access.
 */
package filesystem

import android.content.Context
import java.io.File

class AndroidFileSystem(private val context: Context) {
    val filesDir: File
        get() = context.filesDir
    val cacheDir: File
        get() = context.cacheDir
}
