package yo.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Follows an activity's lifecycle: onStart runs its actions on the first start that comes once the host is ready.
 */
class YoActivityCallbackListener(private val lifecycle: Lifecycle) : LifecycleEventObserver {
    val onStart = Actions()
    private var hostReady = false

    class Actions {
        private val actions = ArrayList<() -> Unit>()

        fun then(action: () -> Unit) {
            actions.add(action)
        }

        fun run() {
            // Copied and cleared before running, so each action runs once and an action queued
            // while running waits for the next start.
            val list = ArrayList(actions)
            actions.clear()
            list.forEach { it() }
        }
    }

    fun setHostReady(ready: Boolean) {
        hostReady = ready
        // Ready after the start already passed: ON_START will not come again, so run now.
        if (ready && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) onStart.run()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START && hostReady) onStart.run()
    }
}
