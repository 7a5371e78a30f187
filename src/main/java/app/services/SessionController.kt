package app.services

/**
 * The app's usage session: it starts when the app has loaded.
 */
class SessionController {
    /**
     * Has no body, so calling it has no effect.
     */
    fun start() {
    }
}
