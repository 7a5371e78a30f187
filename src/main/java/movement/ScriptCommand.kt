/*
 * Base for commands run by a script's command runner. script is assigned before use, start runs
 * once, and update is called with a frame value until the command completes. complete advances the
 * runner and marks the command done. updateUntil lets subclasses keep the actor moving each frame
 * while they poll a finish condition.
 */
package movement

import app.grandpa.Script
import fa.Direction.toSign as directionSign
import rc.Vec2
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.reflect.KClass

abstract class ScriptCommand() {

    lateinit var script: Script

    open fun start() {}
    open fun update(f: Float) {}
    /**
     * Advances the runner before setting done, so an override that skips super never becomes done.
     */
    open fun complete() {
        script.commandRunner().next();
        done = true;
    }
    private var done = false;
    fun isDone() = done;
    val isRunning get() = !done
    abstract fun describe():String;

    var typeKey: KClass<*> = this::class // The “key” used in the registry

    // Moves at the animation's speed in the facing direction; completes once the predicate holds
    protected fun updateUntil(f: Float, predicate: () -> Boolean) {
        val d = directionSign(script.direction());
        val moveSpeed = script.spine.moveSpeed();
        // With a moving animation the mover's own rate is used; otherwise the target speed is zero
        // and a fixed rate of 6 brings velocity toward it.
        val speed = if (moveSpeed > 0.00000001f) script.mover().rate() else 6f;
        script.mover().approach(Vec2(d * moveSpeed, 0.0f), speed, f);
        if (predicate()) {
           complete();
        }
    }

    /**
     * Simple stateUpdate - waits until specified track in animation done
     */
    protected fun simpleStateUpdateWaitTrack(trackIndex: Int, f: Float, onFinish: () -> Unit = { }) {
        updateUntil(f) { tryFinishWhenTrackDone(trackIndex, onFinish) }
    }

    private fun tryFinishWhenTrackDone(trackIndex: Int, onFinish: () -> Unit): Boolean {
        val te: SpineTrackEntry? = script.spine.trackEntries()[trackIndex]
        // A missing track entry, a finished one, or one with no animation name all count as done.
        if (te != null && !te.isComplete() && te.animationName != null) {
            return false
        }
        onFinish()
        return true
    }
}
