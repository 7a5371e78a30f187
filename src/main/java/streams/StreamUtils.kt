/*
 * Reads a whole stream as UTF-8 text, and closes the stream afterwards.
 */
package streams

import java.io.InputStream

object StreamUtils {
    fun readText(stream: InputStream): String? = stream.bufferedReader().use { it.readText() }
}
