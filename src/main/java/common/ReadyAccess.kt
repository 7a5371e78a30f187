package common

interface ReadyAccess {
    val isReady: Boolean

    /**
     * The callback runs once, when ready.
     */
    fun setCallback(callback: ReadyCallback)
}
