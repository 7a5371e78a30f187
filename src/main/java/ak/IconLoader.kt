/*
 * Builds a landscape's toolbar icon from its category's placeholder drawable and scales it to the
 * size set beforehand. If a decorator is set, the icon passes through it. The result is dispatched
 * through onBitmapReady rather than returned. Call setSize and setDecorator before loadIcon.
 */
package ak

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import rs.core.event.Signal
import rs.lib.mp.pixi.Size
import tj.LandscapeViewItem
import yj.IconDecorator

/**
 * The toolbar's icon of a landscape: its category's placeholder, scaled to the size given.
 */
class IconLoader(private val context: Context) {
    @JvmField
    val onBitmapReady = Signal<Bitmap>()
    private var roundCorners = false
    private var decorator: IconDecorator? = null
    private var size = Size(0, 0)

    fun setRoundCorners(value: Boolean) {
        roundCorners = value
    }

    fun setDecorator(decorator: IconDecorator) {
        this.decorator = decorator
    }

    fun setSize(size: Size) {
        this.size = size
    }

    fun loadIcon(item: LandscapeViewItem) {
        // If the resource fails to decode, the call ends silently and nothing is dispatched.
        val bitmap = BitmapFactory.decodeResource(context.resources, LandscapeThumbnailLoader.placeholder(item.categoryId)) ?: return
        // Each side is at least 1 pixel, so the default 0x0 size still yields a 1x1 bitmap instead
        // of an invalid size.
        val icon = Bitmap.createScaledBitmap(bitmap, size.width.coerceAtLeast(1), size.height.coerceAtLeast(1), true)
        onBitmapReady.dispatch(decorator?.decorate(icon) ?: icon)
    }
}
