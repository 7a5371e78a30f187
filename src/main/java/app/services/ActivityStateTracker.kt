/*
 * Counts how many activities are started and how many are resumed, using the application lifecycle
 * callbacks, and reduces the two counters to one app-wide state: background when both are zero,
 * the foreground state when any activity is resumed, and visible when activities are started but
 * none is resumed. The start, resume, pause and stop callbacks each adjust a counter and then call
 * updateState. updateState recomputes the state and dispatches stateEvents only when the value
 * changes. Counter mismatches the callbacks detect are reported through BuildFlags.reportIssue.
 */
package app.services

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.util.Log
import config.BuildFlags
import rs.core.event.ChangeEvent

class ActivityStateTracker : Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * The three state codes are only compared for equality. STATE_BACKGROUND is a public Java
         * field, while the other two stay private.
         */
        @JvmField
        var STATE_BACKGROUND = 3
        private var STATE_FOREGROUND_LANDSCAPE = 1

        private var STATE_VISIBLE = 2
    }

    private var resumedCount = 0

    private var startedCount = 0

    /**
     * Starts as background, so stateEvents first fires on the first callback that moves the state
     * away from it.
     */
    @JvmField
    var state = STATE_BACKGROUND
    /**
     * Dispatched with no payload, so listeners read state themselves.
     */
    @JvmField
    var stateEvents: ChangeEvent = ChangeEvent()

    /**
     * Resumed takes priority over started. For example, started=2 and resumed=1 gives the
     * foreground state, started=2 and resumed=0 gives visible, and 0 and 0 gives background. A
     * resumed count with started=0 fails the check with IllegalStateException.
     */
    private fun computeState(): Int {
        var state = STATE_BACKGROUND
        if (startedCount == 0 && resumedCount == 0) return state
        if (resumedCount > 0) {
            check(startedCount != 0) { "started=0 and resumed=$resumedCount" }
            state = STATE_FOREGROUND_LANDSCAPE
            return state
        }

        check(startedCount > 0) { "started=$startedCount, resumed=$resumedCount" }
        state = STATE_VISIBLE
        return state
    }

    private fun logLifecycle(message: String) {
        Log.d("ActivityLifecycle", message)
    }


    private fun updateState() {
        // A negative counter means more stops or pauses than starts or resumes, and it throws
        // before any state is computed.
        if (resumedCount < 0) throw RuntimeException("resumed < 0") else if (startedCount < 0) throw RuntimeException("started < 0")

        val newState = computeState()
        // A counter change that keeps the same state, such as a second activity resuming, notifies
        // no listener.
        if (state == newState) {
            return
        }
        this.state = newState
        logLifecycle("change, this.state=" + stateName(newState))
        stateEvents.dispatch()
    }

    /**
     * Any value other than the three codes throws IllegalStateException.
     */
    fun stateName(state: Int): String {
        val result: String
        if (state == STATE_FOREGROUND_LANDSCAPE) {
            result = "landscape/foreground"
        } else if (state == STATE_VISIBLE) {
            result = "visible"
        } else if (state == STATE_BACKGROUND) {
            result = "background"
        } else {
            throw IllegalStateException("Unexpected state=" + state)
        }
        return result
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        logLifecycle("paused, Activity=" + activity)
        // A pause with nothing resumed is reported with the device model, manufacturer and OS
        // release, and the counter stays at zero instead of going negative.
        if (resumedCount == 0) {
            val text =
                ("paused(), myResumed=0" +
                        ", model=" + Build.MODEL +
                        ", manufacturer=" + Build.MANUFACTURER +
                        ", A" + Build.VERSION.RELEASE)
            BuildFlags.reportIssue(text)
        } else {
            resumedCount--
        }
        updateState()
    }

    override fun onActivityResumed(activity: Activity) {
        logLifecycle("resumed, Activity=" + activity)
        resumedCount++
        updateState()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        updateState()
        logLifecycle("started, Activity=" + activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        logLifecycle("stopped, Activity=" + activity)
        // When the last started activity stops while resumed is still positive, the mismatch is
        // reported and resumed is reset to zero. Without the reset, computeState's check would
        // throw in the updateState call below.
        if (startedCount == 0) {
            val resumed = resumedCount
            if (resumed > 0) {
                val text =
                    "started=0 and resumed=" + resumed + ", model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER + ", A" + Build.VERSION.RELEASE
                BuildFlags.reportIssue("stopped(), started=0, resumed>0", text)

                resumedCount = 0
            }
        }
        updateState()
    }
}
