package config

import tracking.ErrorTracker

object BuildFlags {
    var isTest = false
    var isDebug = false
    var isInternal = false
    var strictChecks = true
    var forceLogLevel = false
    var logLevel = 0
    var isPaymentTest = false

    fun reportIssue(title: String, text: String = title) {
        ErrorTracker.report(IllegalStateException(if (text == title) text else "$title: $text"))
    }
}
