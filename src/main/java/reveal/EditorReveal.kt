package reveal

import android.view.View
import android.widget.EditText

/**
 * Shows a hidden editor, and tells when it starts and when it has finished.
 */
class EditorReveal(private val editor: EditText) {
    class Event {
        private val listeners = ArrayList<(Any?) -> Unit>()

        fun subscribe(listener: (Any?) -> Unit) {
            listeners.add(listener)
        }

        fun dispatch() = listeners.forEach { it(null) }
    }

    val started = Event()
    val finished = Event()

    /**
     * Both events fire within this call, so listeners of started still see the editor hidden.
     */
    fun start() {
        started.dispatch()
        editor.visibility = View.VISIBLE
        finished.dispatch()
    }
}
