package permissions

import android.content.Context
import android.content.Intent
import android.speech.RecognizerIntent

/**
 * The system pickers the organizer opens: a photo from the gallery, a landscape file, and the shared folder for
 * the landscapes.
 */
object PermissionIntents {
    /**
     * True only when some installed app handles speech recognition.
     */
    fun isVoiceInputAvailable(context: Context): Boolean =
        context.packageManager.queryIntentActivities(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isNotEmpty()

    @JvmStatic
    fun createGalleryIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    /**
     * CATEGORY_OPENABLE limits the picker to files that can be opened as streams.
     */
    @JvmStatic
    fun createDocumentIntent(): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")

    @JvmStatic
    fun createStorageIntent(): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
}
