package rk

import rs.core.task.Task2
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.io.File

/**
 * A landscape of the repository whose root is given; loading makes it known to the app.
 */
class LandscapeItem(val root: File, val landscapeId: String) : Task2() {
    /**
     * The store keeps the item after the app closes.
     */
    var saveable = true

    /**
     * Finishes within start itself, since done follows the lookup at once.
     */
    override fun doStart() {
        LandscapeInfoCollection.get(landscapeId)
        done()
    }
}
