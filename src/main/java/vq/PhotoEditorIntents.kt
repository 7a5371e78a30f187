package vq

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import yq.PhotoResult

/**
 * The photo editor: opens a photo to edit with ACTION_EDIT; its answer is the edited photo's uri.
 */
object PhotoEditorIntents {
    @JvmStatic
    fun create(context: Context, uri: Uri, extras: Bundle?): Intent {
        // The read grant lets the editor app open the given uri.
        val intent = Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        extras?.let { intent.putExtras(it) }
        return intent
    }

    /**
     * When the answer has no data or no uri, the PhotoResult holds null.
     */
    @JvmStatic
    fun parseResult(data: Intent?): PhotoResult = PhotoResult(data?.data?.toString())
}
