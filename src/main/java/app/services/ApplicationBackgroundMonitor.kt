package app.services

/**
 * Knows whether the whole app is in the background, from the activity state that Host tracks.
 */
class ApplicationBackgroundMonitor {
    var isInBackground = true
        private set
    private val onStateChange = {
        isInBackground = checkNotNull(Host.activityLifecycleCallbacks).state == ActivityStateTracker.STATE_BACKGROUND
    }

    fun start() {
        checkNotNull(Host.activityLifecycleCallbacks).stateEvents.addListener(onStateChange)
    }
}
