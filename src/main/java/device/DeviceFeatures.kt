package device

object DeviceFeatures {
    /**
     * The clock widgets refresh when the screen turns on.
     */
    val listenScreenOn = true
}
