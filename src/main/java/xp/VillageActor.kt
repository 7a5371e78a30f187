package xp

import app.grandpa.VillageLandscape
import fl.SpineActor
import rk.LandscapeView
import rs.core.event.Signal
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.RsMotionEvent
import tc.Script

/**
 * A village character that runs scripts (one at a time) and can be tapped; its skeleton is set up (its skin) once it
 * has loaded.
 */
open class VillageActor(view: LandscapeView) : SpineActor(view.landscape) {
    var animationPrefix = ""
    var skinPrefix = ""
    var defaultAnimation = "idle"
    @set:JvmName("skinNameSet")
    var skinName: String? = null
    var baseSpeed = 0f
    var speedMultiplier = 1f
    val onTap = Signal<RsMotionEvent>()
    private var initialTrack = 0
    /**
     * The x, y and z offsets, set one axis at a time; all start at 0.
     */
    private val offset = FloatArray(3)
    private var script: Script? = null

    init {
        // Waits for onReady, so subclasses' onSetup runs once the actor has loaded, not during
        // construction.
        onReady { onSetup() }
    }

    fun setSkeletonFiles(names: Array<String>) = setSkeletons(names)
    fun setInitialTrack(track: Int) {
        initialTrack = track
    }

    fun setOffsetX(value: Float) {
        offset[0] = value
    }

    fun setOffsetY(value: Float) {
        offset[1] = value
    }

    fun setOffsetZ(value: Float) {
        offset[2] = value
    }

    protected open fun onSetup() {}

    /**
     * Gives 0 when the skeleton has no animation of that name.
     */
    open fun getAnimationDuration(animName: String): Float = spineObject.data.animations[animName]?.duration ?: 0f

    /**
     * The actor's speed at that point (0 to 1) of the clip.
     */
    open fun getAnimationProgress(name: String, progress: Float): Float = baseSpeed

    /**
     * How long the clip takes to carry the actor its distance at that speed.
     */
    fun computeDuration(animName: String, speed: Float, curve: (Float) -> Float): Float =
        if (speed <= 0f) 0f else getAnimationDistance(animName) / speed

    /**
     * Where a tap reaches the actor.
     */
    val hitRect get() = Rectangle(x - VillageLandscape.TAP_REACH, y - VillageLandscape.TAP_REACH, 2 * VillageLandscape.TAP_REACH, 2 * VillageLandscape.TAP_REACH)

    fun getScript() = script

    /**
     * Runs the script in place of the one running.
     */
    fun runScript(next: Script) {
        // The running script is cancelled only if it is still active, and before the next one
        // starts, so two never run at once.
        script?.let { if (it.isActive) it.cancel() }
        script = next
        next.start()
    }

    fun runWhenReady(block: () -> Unit) = onReady(block)

    open fun tick(delta: Float) {
        val current = script
        current?.update(delta)
        // While an active SpineScript runs, the skeleton is not updated here; otherwise it
        // advances by delta on every tick.
        if (current !is SpineScript || !current.isActive) spineObject.update(delta)
    }
}
