// Stand-in for the landscape renderer's landscape and its load, which are not rebuilt: a landscape is its id, and
// its load finishes at once.
package rk

import rs.core.task.Task2

class Landscape(val id: String)

class LandscapeLoadTask(context: Any, private val landscapeId: String) : Task2() {
    var landscape: Landscape? = null
        private set

    override fun doStart() {
        landscape = Landscape(landscapeId)
        done()
    }
}

object LandscapeTaskFactory {
    fun create(context: Any, landscapeId: String): LandscapeLoadTask = LandscapeLoadTask(context, landscapeId)
}
