package yo.lib.mp.model.landscape.author

import rs.core.event.Signal

object LandscapeStorageNotifier {
    /**
     * The landscape storage moved or was granted.
     */
    val onMajorChange = Signal<Any?>()
}
