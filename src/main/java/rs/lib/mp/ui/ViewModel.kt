package rs.lib.mp.ui

/**
 * The base of the app's view models: disposed once, when its screen is gone for good.
 */
abstract class ViewModel : androidx.lifecycle.ViewModel() {
    var isDisposed = false
        private set

    protected open fun onDispose() {}

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    /**
     * The framework calls this when the owner is finished; dispose ignores a second call.
     */
    override fun onCleared() {
        dispose()
    }
}
