package vm

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object PhotoFiles {
    /**
     * A new file for a camera photo, as a content uri the camera may write; null where it can't be made.
     */
    @JvmStatic
    fun createUri(context: Context): Uri? = try {
        val dir = File(context.cacheDir, "photos")
        dir.mkdirs()
        FileProvider.getUriForFile(context, "yo.free.fileprovider", File(dir, "photo_" + System.currentTimeMillis() + ".jpg"))
    } catch (e: Exception) {
        null
    }
}
