// Stand-in for the landscape renderer's landscape and its load, which are not rebuilt: a landscape is its id and the
// stage container of its actors, which the GL surface (glview.GlSurfaceView) ticks each frame; a load finishes at
// once.
package rk

import rs.core.task.Task2
import rs.lib.mp.pixi.Container

open class Landscape(val id: String) {
    @get:JvmName("containerValue")
    val container = Container()

    /**
     * A frame of the landscape's life, delta seconds after the last.
     */
    open fun tick(delta: Float) {}

    /**
     * A line on what the landscape is doing, shown under its id.
     */
    open fun describe(): String? = null

    /**
     * A tap on the landscape, at that point of its stage.
     */
    open fun onTouch(event: rs.lib.mp.pixi.RsMotionEvent) {}
}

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

/**
 * What the landscape's renderer draws by: the season and time of day of its model, and the ambient light's colour.
 */
class LandscapeContext(seasonId: () -> String) {
    class Season(private val id: () -> String) {
        val seasonId get() = id()
    }

    /**
     * The part of the day shown, from 0 (midnight) to 1.
     */
    class Moment {
        private var dayPart: Double? = null

        fun setDayPart(value: Double) {
            dayPart = value
        }
    }

    class Model(seasonId: () -> String) {
        val season = Season(seasonId)
        val moment = Moment()
    }

    class Ambient {
        private var color = 0xFFFFFF

        fun setColor(value: Int) {
            color = value
        }
    }

    val model = Model(seasonId)
    val ambient = Ambient()
}
