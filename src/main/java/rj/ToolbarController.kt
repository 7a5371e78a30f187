package rj

import androidx.appcompat.app.AppCompatActivity
import tj.ToolbarState

/**
 * Keeps the organizer's toolbar state and hands its taps to the listener.
 */
class ToolbarController(private var activity: AppCompatActivity?) {
    private var listener: ToolbarListener? = null
    private var state: ToolbarState? = null

    fun setListener(listener: ToolbarListener) {
        this.listener = listener
    }

    /**
     * The toolbar's back arrow.
     */
    fun onBack() {
        listener?.onBack()
    }

    fun update(state: ToolbarState) {
        this.state = state
        // Asks the activity to rebuild its options menu.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Drops both references, so later onBack and update calls do nothing.
     */
    fun dispose() {
        listener = null
        activity = null
    }
}
