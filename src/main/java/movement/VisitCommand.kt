/*
 * Walks an animal to a visit target and then settles it there. start() queues a switch to walk
 * mode, a GoCommand to the target's approach point and a callback, then completes at once. When
 * the callback runs, it picks at random one of the target's facings that matches the current
 * direction. It runs the target's transition if there is one, then applies that facing.
 */
package movement

import fa.Direction
import fl.MotionController
import app.grandpa.TransitionVisitTarget
import app.grandpa.VisitTarget
import jp.ScriptAnimal
import jp.TargetScriptAnimal
import na.Randomizer
import rc.Vec2

class VisitCommand(private val target: VisitTarget) : ScriptCommand() {
    private var started = false

    private fun walkToTarget(script: ScriptAnimal) {
        // Turns inertia off, so MoveCommand.update() uses no brake distance and the queued moves
        // are not cut short.
        script.getMotion().setInertiaMode(MotionController.InertiaMode.NO_INERTIA)
        val first = target.getApproachPoint(script)
        // The approach point pairs an x (first) with a required facing (second).
        val facing = first.second
        val x = first.first
        val z = target.getZ(script.getWaypoints())
        script.addCommand(SetModeCommand("walk"))
        val cmd = GoCommand(Vec2(x, z))
        cmd.setStop(target.isStop())
        cmd.setExact(target.isExact())
        // Requests a final turn only when the approach needs a facing other than the current one.
        if (facing != script.getDirection()) {
            cmd.setOffsetIndex(facing)
        }
        script.addCommand(cmd)
        script.addCallback { visitTarget() }
    }

    private fun applyDirection(direction: Int?) {
        if (direction == null) {
            return
        }
        val script = this.script as ScriptAnimal
        // Turn-motion values are played directly; plain directions queue a turn command only when
        // they differ from the current facing.
        if (Direction.isTurnMotion(direction)) {
            script.playTurnMotion(direction)
            return
        }
        if (direction != script.getDirection()) {
            script.addCommand((script as TargetScriptAnimal).createTurnCommand(direction))
        }
    }

    private fun visitTarget() {
        val script = this.script as ScriptAnimal
        val transitionTarget = target
        // Only TransitionVisitTarget targets do anything on arrival.
        if (transitionTarget !is TransitionVisitTarget) {
            return
        }
        val facings = transitionTarget.getFacings()
        val matchingFacings = ArrayList<VisitTarget.Facing>()
        for (facing in facings) {
            if (facing.matches(script.getDirection())) {
                matchingFacings.add(facing)
            }
        }
        // Picks randomly among facings matching the current direction; with none, direction is null
        // and no facing is applied.
        val facing = Randomizer.randomItem(matchingFacings.toTypedArray())
        val direction = facing?.getDirection()
        if (!transitionTarget.hasTransition()) {
            applyDirection(direction)
            return
        }
        // The transition must be on the animal's own level; check() throws IllegalStateException
        // otherwise.
        check(transitionTarget.getLevel() == script.getLocation().getLevel())
        script.runTransition(transitionTarget.getTransition()) { applyDirection(direction) }
    }

    override fun describe(): String {
        return "Visit target $target"
    }

    override fun start() {
        if (started) {
            this.script.getBody().setWorldPositionXZ(this.target.getVisitPosition(this.script))
            visitTarget()
            complete()
        } else {
            // The command itself ends here; the walk and the arrival handling run through the
            // commands and callback it queued.
            walkToTarget(this.script as ScriptAnimal)
            complete()
        }
    }
}
