/*
 * Tracks events, screens and user properties; event params, screen ids and property values may be
 * null.
 */
package telemetry

import android.app.Activity

interface Analytics {
    fun trackEvent(name: String, params: Map<String, String>?)

    fun trackScreen(activity: Activity, screenId: String?)

    fun setUserProperty(key: String, value: String?)
}
