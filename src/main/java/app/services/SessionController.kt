package app.services

import clock.Clock

/**
 * The app's usage session: it starts when the app has loaded.
 */
class SessionController {
    var startTime = 0L
        private set

    fun start() {
        startTime = Clock.now()
    }
}
