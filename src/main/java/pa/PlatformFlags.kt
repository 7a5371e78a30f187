package pa

import state.AppState

object PlatformFlags {
    /**
     * current is the object itself, for callers that want an instance.
     */
    val current = this

    /**
     * A phone or a tablet, which the user carries: not a TV.
     */
    val isMobileDevice: Boolean
        get() = !AppState.isTv()
}
