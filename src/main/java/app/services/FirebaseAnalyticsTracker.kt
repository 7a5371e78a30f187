/*
 * Sends analytics events and user properties to Firebase Analytics. Its instance is created lazily
 * from the application context on first use. trackScreen becomes a screen_view event routed
 * through trackEvent, so screen views are also written to AppLogger like other events.
 */
package app.services

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import telemetry.Analytics
import runtime.AppContext
import runtime.AppLogger

class FirebaseAnalyticsTracker : Analytics {
    private val analyticsLazy = lazy {
        createFirebaseAnalytics()
    }

    private fun createFirebaseAnalytics(): FirebaseAnalytics {
        return FirebaseAnalytics
            .getInstance(AppContext.instance.context)
    }

    private fun getAnalytics(): FirebaseAnalytics {
        return analyticsLazy.value
    }

    override fun trackEvent(name: String, params: Map<String, String>?) {
        AppLogger.info("RsFirebaseAnalytics", name)
        // A null params map gives a null bundle, and the event is then logged with no parameters.
        // Otherwise each entry is put into the bundle as a string.
        val bundle = params?.let {
            val bundle = Bundle()
            for (entry in it.entries) {
                bundle.putString(entry.key, entry.value)
            }
            bundle
        }
        getAnalytics().logEvent(name, bundle)
    }

    override fun trackScreen(activity: Activity, screenId: String?) {
        // The activity is not used. A null screenId still sends screen_view, with an empty bundle.
        val params = mutableMapOf<String, String>()
        screenId?.let {
            params["firebase_screen_id"] = it
        }
        trackEvent("screen_view", params)
    }

    override fun setUserProperty(key: String, value: String?) {
        getAnalytics().setUserProperty(key, value)
    }

}
