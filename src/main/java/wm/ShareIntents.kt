/*
 * Turns a file into a FileProvider content uri under the given authority, and builds a send intent
 * for that uri that grants the receiver read access.
 */
package wm

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ShareIntents {
    fun createFileUri(context: Context, file: File, authority: String): Uri = FileProvider.getUriForFile(context, authority, file)

    fun createSendIntent(uri: Uri): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        // A generic binary type, so any app that accepts streams can be offered the file.
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
