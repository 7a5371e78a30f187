/*
 * Immutable value holder describing a tile overlay: a tile provider, transparency, visibility, an
 * id and whether work runs on the main thread. Equality and hashing cover all five fields, so
 * options built from equal values compare equal and hash alike. Getters carry explicit Java-style
 * names; id has no getter and is only seen through equals, hashCode and toString.
 */
package overlay

class TileOverlayOptions(
    private val provider: TileProvider,
    private val transparency: Float = 0.0f,
    private val visible: Boolean = true,
    private val id: String,
    private val workInMainThread: Boolean = true,
) {
    @JvmName("getProvider")
    fun getProvider(): TileProvider {
        return provider
    }

    @JvmName("getTransparency")
    fun getTransparency(): Float {
        return transparency
    }

    @JvmName("isVisible")
    fun isVisible(): Boolean {
        return visible
    }

    @JvmName("isWorkInMainThread")
    fun isWorkInMainThread(): Boolean {
        return workInMainThread
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TileOverlayOptions) {
            if (this.provider != other.provider) {
                return false
            }
            // Float.compare rather than == makes NaN equal NaN and 0.0 differ from -0.0, which
            // matches the bit-based Float hashCode used below.
            if (java.lang.Float.compare(this.transparency, other.transparency) != 0) {
                return false
            }
            if (this.visible != other.visible) {
                return false
            }
            if (this.id != other.id) {
                return false
            }
            if (this.workInMainThread != other.workInMainThread) {
                return false
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Combines the same fields equals checks with the usual multiplier of 31, so equal options
        // always produce equal hash codes.
        var result = provider.hashCode()
        result = 31 * result + transparency.hashCode()
        result = 31 * result + visible.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + workInMainThread.hashCode()
        return result
    }

    override fun toString(): String {
        return "YoTileOverlayOptions(provider=$provider, transparency=$transparency, visible=$visible, id=$id, workInMainThread=$workInMainThread)"
    }
}
