/*
 * Forwards events and user properties to the analytics set last; before any is set, these calls do
 * nothing.
 */
package tracking

import telemetry.Analytics

object EventTracker {
    private var analytics: Analytics? = null

    fun setAnalytics(analytics: Analytics) {
        this.analytics = analytics
    }

    /**
     * Turns each value into its string, so {count=3} is sent as {count="3"}.
     */
    @JvmName("logEventValues")
    fun logEvent(name: String, params: HashMap<String, Any>) = logEvent(name, params.mapValues { it.value.toString() })

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>?) {
        analytics?.trackEvent(name, params)
    }

    @JvmStatic
    fun setUserProperty(key: String, value: String?) {
        analytics?.setUserProperty(key, value)
    }

    @JvmStatic
    fun logScreenView() {
        logEvent("screen_view", null)
    }
}
