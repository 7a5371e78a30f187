package tracking

import telemetry.Analytics

object EventTracker {
    private var analytics: Analytics? = null

    fun setAnalytics(analytics: Analytics) {
        this.analytics = analytics
    }

    fun logEvent(name: String, params: Map<String, String>?) {
        analytics?.trackEvent(name, params)
    }

    fun setUserProperty(key: String, value: String?) {
        analytics?.setUserProperty(key, value)
    }
}
