package config

import tracking.ErrorTracker

object BuildFlags {
    @JvmField
    var isTest = false
    /**
     * Reads isTest, so the two never differ.
     */
    val isTesting get() = isTest

    @JvmField
    var isDebug = false

    /**
     * The build's debug flag, as it was built.
     */
    const val DEBUG = false

    /**
     * The pace of the landscape's scenes; 1 in a build for users.
     */
    fun getSpeedFactor() = 1f

    /**
     * The pace of the village's walkers; 1 in a build for users.
     */
    fun walkSpeed() = 1f

    /**
     * A build of the app's own developers, which fails early where others only report.
     */
    @JvmField
    var isDevelop = false
    var isInternal = false
    var strictChecks = true

    /**
     * Same as strictChecks, which starts on.
     */
    val strict: Boolean
        get() = strictChecks

    var debugLog = false

    /**
     * Tells with a toast that a restored landscape organizer was hidden.
     */
    var showRestoreToast = false
    var forceLogLevel = false
    var logLevel = 0
    var isPaymentTest = false

    /**
     * A paid build, unlimited from the start.
     */
    var premium = false

    /**
     * The forecast is offered from the alternative providers only.
     */
    var useAlternativeProviders = false

    /**
     * A build for the developers, with the store shots and video capture tools.
     */
    var isDevBuild = false
    /**
     * Same as isDevBuild.
     */
    val isDevMode: Boolean
        get() = isDevBuild
    var isStoreShots = false
    var isVideoCapture = false

    fun reportIssue(title: String, text: String = title) {
        // Different title and text give "Load: timed out"; equal ones give the title alone.
        ErrorTracker.report(IllegalStateException(if (text == title) text else "$title: $text"))
    }
}
