/*
 * Runs a LandscapeShareTask for an organizer item and reports through three optional callbacks.
 * Loading turns on at the start and off when the task finishes, and then either a chooser intent
 * or a translated error follows.
 */
package ej

import android.content.Context
import android.content.Intent
import app.main.LandscapeShareTask
import locale.Strings
import tj.LandscapeViewItem
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * Shares a landscape of the organizer: tells when it is busy, the intent to start, or that it can't be shared.
 */
class LandscapeSharer(private val context: Context) {
    @JvmField
    var onLoadingChange: ((Boolean) -> Unit)? = null

    @JvmField
    var onError: ((String?) -> Unit)? = null

    @JvmField
    var onIntent: ((Intent) -> Unit)? = null

    fun share(item: LandscapeViewItem) {
        onLoadingChange?.invoke(true)
        val task = LandscapeShareTask(LandscapeInfoCollection.get(item.landscapeId))
        task.onFinishSignal.addOnce {
            onLoadingChange?.invoke(false)
            val intent = task.shareIntent
            // A task that ends without a share intent counts as a landscape that can't be shared.
            if (intent == null) {
                onError?.invoke(Strings.translate("This landscape can't be shared"))
            } else {
                onIntent?.invoke(Intent.createChooser(intent, Strings.translate("Share")))
            }
        }
        task.start()
    }

    /**
     * With the callbacks cleared, a task that is still running no longer reaches the caller after
     * dispose.
     */
    fun dispose() {
        onLoadingChange = null
        onError = null
        onIntent = null
    }
}
