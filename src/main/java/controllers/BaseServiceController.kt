package controllers

/**
 * A controller of a background service, told when one of the app's screens starts.
 */
abstract class BaseServiceController {
    /**
     * Called each time one of the app's screens starts.
     */
    abstract fun onActivityStart()
}
