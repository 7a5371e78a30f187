package app.main

import android.content.Context
import android.content.Intent
import bridge.Bridge
import wm.ShareIntents
import yo.lib.mp.model.landscape.LandscapeFiles
import yo.lib.mp.model.landscape.LandscapeInfo

object LandscapeShareIntentFactory {
    /**
     * The send intent of the landscape's file; null for a landscape that has none (those that come with the app).
     */
    fun create(context: Context, info: LandscapeInfo): Intent? {
        val file = LandscapeFiles.getFile(info.id) ?: return null
        // checkNotNull throws IllegalStateException when the bridge has no file provider authority
        // set.
        return ShareIntents.createSendIntent(ShareIntents.createFileUri(context, file, checkNotNull(Bridge.fileProviderAuthority)))
    }
}
