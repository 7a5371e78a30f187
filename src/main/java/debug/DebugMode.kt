package debug

object DebugMode {
    /**
     * Starts off; only setEnabled changes it.
     */
    var isEnabled = false
        private set

    fun setEnabled(value: Boolean) {
        isEnabled = value
    }
}
