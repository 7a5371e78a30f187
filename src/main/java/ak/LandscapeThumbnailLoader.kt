package ak

import android.app.Activity
import android.widget.ImageView
import rs.core.event.ChangeEvent
import rs.core.event.Signal
import rs.lib.mp.pixi.Size
import tj.LandscapeViewItem
import yo.app.R

/**
 * Gives each landscape card its thumbnail: the placeholder picture of the landscape's category.
 */
class LandscapeThumbnailLoader(private val activity: Activity) : ThumbnailLoaderBase() {
    @JvmField
    val onInvalidate = ChangeEvent()

    @JvmField
    val onThumbnailReady = Signal<ThumbnailReadyEvent>()
    private var enabled = true
    private var size: Size? = null
    /**
     * Keys are "categoryId/landscapeId"; add fails for a key seen before, so each landscape's
     * ready event goes out at most once per loader.
     */
    private val loaded = HashSet<String>()

    fun setSize(size: Size) {
        this.size = size
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun load(position: Int, item: LandscapeViewItem, imageView: ImageView) {
        // While disabled, the view keeps its old image and nothing is recorded.
        if (!enabled) return
        imageView.setImageResource(placeholder(item.categoryId))
        // a thumbnail loaded the first time is told after the layout pass that bound its card
        if (loaded.add(item.categoryId + "/" + item.landscapeId)) {
            // Checked again because the loader may be disabled between the post and the run.
            imageView.post { if (enabled) onThumbnailReady.dispatch(ThumbnailReadyEvent(position, item)) }
        }
    }

    fun dispose() {
        onInvalidate.removeAll()
        onThumbnailReady.removeAll()
    }

    companion object {
        fun placeholder(categoryId: String): Int = if (categoryId == "author") R.drawable.thumbnail_author else R.drawable.thumbnail_native
    }
}
