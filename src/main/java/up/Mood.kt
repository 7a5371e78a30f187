package up

import app.grandpa.VillageLandscape
import rk.LandscapeView

/**
 * Grandpa's mood, from 0 (low) to 1 (happy); its type is 0 low, 1 middling, 2 happy. Read from a view, it is the
 * village's mood now, and busy while grandpa plays a scene.
 */
class Mood private constructor(private val level: () -> Float, private val busy: () -> Boolean) {
    constructor(value: Float) : this({ value }, { false })

    /**
     * Reads the view on every access, so later reads may differ. Throws ClassCastException if the
     * landscape is not a VillageLandscape.
     */
    constructor(view: LandscapeView) : this({ (view.landscape as VillageLandscape).getLifePart().conditions().mood.value },
        { (view.landscape as VillageLandscape).getLifePart().scene != null })

    val value get() = level()
    val isHappy get() = value >= 0.6f
    val isBusy get() = busy()

    fun isLow() = value < 0.3f
    fun value() = value
    fun getLevel() = value
    fun isTired() = value < 0.5f
    /**
     * For example 0.2 gives 0, 0.45 gives 1 and 0.7 gives 2.
     */
    fun getType() = if (isLow()) 0 else if (isHappy) 2 else 1
}
