/*
 * Joins a directory and a name into one platform path string.
 */
package rs.core.file

import java.io.File

class LocalFile(dir: String, name: String) {
    val path: String = File(dir, name).path
}
