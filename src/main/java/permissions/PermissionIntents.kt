package permissions

import android.content.Intent

/**
 * The system pickers the organizer opens: a photo from the gallery, a landscape file, and the shared folder for
 * the landscapes.
 */
object PermissionIntents {
    @JvmStatic
    fun createGalleryIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")

    @JvmStatic
    fun createDocumentIntent(): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")

    @JvmStatic
    fun createStorageIntent(): Intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
}
