/*
 * Builds the camera capture intent that saves its photo to the given uri and grants the camera
 * write access to that uri.
 */
package vm

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

object CameraIntents {
    @JvmStatic
    fun create(context: Context, uri: Uri): Intent =
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
}
