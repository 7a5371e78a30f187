package app.window

import hostmodel.HostModel
import rs.core.event.ChangeEvent
import rs.core.event.Signal
import yo.lib.mp.model.landscape.LandscapeStore

/**
 * What a window of the app stands on: the model, its landscapes, and its events (the home location changed).
 */
class WindowHost(val model: HostModel) {
    @JvmField
    val events = Signal<Any?>()
    /**
     * Each host gets its own store.
     */
    val landscapeStore = LandscapeStore()
    val onReloadRequest = ChangeEvent()

    /**
     * The window shows the selected location and its landscape anew.
     */
    fun setReloadRequired(value: Boolean) {
        // Only true dispatches; false does nothing.
        if (value) onReloadRequest.dispatch()
    }
}
