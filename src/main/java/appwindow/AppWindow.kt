package appwindow

import app.window.WindowHost

/**
 * A window of the app that shows a landscape, and its session: what it shows.
 */
class AppWindow(val host: WindowHost) {
    /**
     * Starts with an empty selection.
     */
    val session = Session()

    class Session {
        val selection = Selection()
    }

    class Selection {
        /**
         * Null until a location is set; the selection holds one location at most.
         */
        var locationId: String? = null
    }
}
