package wm

import android.content.Intent
import android.provider.MediaStore

/**
 * Without EXTRA_OUTPUT, the camera returns only a small thumbnail.
 */
object PickerIntents {
    /**
     * The camera, which returns its photo with the result.
     */
    @JvmStatic
    fun create(): Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
}
