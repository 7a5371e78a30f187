package vm

import android.content.Context
import android.net.Uri
import bridge.Bridge
import wm.ShareIntents
import java.io.File

object PhotoFiles {
    /**
     * A new file for a camera photo, as a content uri the camera may write; null where it can't be made.
     */
    @JvmStatic
    fun createUri(context: Context): Uri? = try {
        // The millisecond time in the name keeps a new photo from overwriting earlier ones.
        val dir = File(context.cacheDir, "photos")
        dir.mkdirs()
        // checkNotNull throws when there is no authority, and the catch turns that into null.
        ShareIntents.createFileUri(context, File(dir, "photo_" + System.currentTimeMillis() + ".jpg"), checkNotNull(Bridge.fileProviderAuthority))
    } catch (e: Exception) {
        null
    }
}
