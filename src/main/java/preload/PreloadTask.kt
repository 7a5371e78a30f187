package preload

import rs.core.task.Task2

/**
 * What a scene loads before it shows; a scene with nothing to load adds nothing to it.
 */
class PreloadTask : Task2() {
    override fun doStart() {
        // Ends at once: there is nothing to load.
        done()
    }
}
