/*
 * Plans a move along x toward a destination and turns the plan into a list of smaller commands for
 * the script's queue. The destination is either a waypoint plus an offset or an absolute point.
 * start() looks only at the x difference between the destination and the current position. From
 * it, start() picks the facing, decides whether a transition or start clip is needed, and whether
 * the move must end early for a stop clip. It also decides whether a final turn toward offsetIndex
 * follows. The setters must be called before start(), which reads them once, queues the commands
 * at position 0 and calls complete() in the same call.
 */
package movement

import fa.Direction
import jp.ScriptAnimal
import rc.Vec2
import xp.ScriptCharacter

class GoCommand(private val targetIndex: Int, private val offset: Vec2) : ScriptCommand() {
    private var stop: Boolean = false
    private var exact: Boolean = false
    private var waitCycle: Boolean = false
    private var switchToWalk: Boolean = false
    private var offsetIndex: Int = 0
    private var dstPoint: Vec2 = Vec2()

    /**
     * Uses targetIndex -1, which start() treats as the absolute case and rewrites as an offset
     * from waypoint 0.
     */
    constructor(dstPoint: Vec2) : this(-1, Vec2()) {
        this.dstPoint = dstPoint
    }

    /**
     * Queues a turn command built from the given value by whichever of ScriptAnimal or
     * ScriptCharacter the script is; any other script type gets no turn.
     */
    private fun addAnimalCommand(cmds: MutableList<ScriptCommand>, exact: Int) {
        val script = script
        if (script is ScriptAnimal) {
            cmds.add(script.TurnCommand(exact))
            return
        }
        if (script is ScriptCharacter) {
            cmds.add(script.TurnCommand(exact))
        }
    }

    override fun describe(): String {
        return if (this.targetIndex == -1) {
            "go(" + this.dstPoint + ", stop=" + this.stop + ", exact=" + this.exact + ", waitCycle=" + this.waitCycle + ")"
        } else "go(" + this.targetIndex + ", offset=" + this.offset + ", stop=" + this.stop + ", exact=" + this.exact + ", waitCycle=" + this.waitCycle + ")"
    }

    override fun start() {
        val cmds = ArrayList<ScriptCommand>()
        // Clamps -1 to 0, so the absolute case still anchors its moves on waypoint 0.
        val index = targetIndex.coerceAtLeast(0)
        // Without a target index the destination point is expressed as an offset from the first waypoint
        var offset = if (this.targetIndex < 0) {
            // For example, dstPoint (30, 5) with waypoint 0 at (10, 0) gives offset (20, 5), so
            // the queued move lands back on (30, 5).
            this.dstPoint.sub(script.getWaypoints().getWaypoint(index).getPosition())
        } else {
            this.offset
        }
        val dst = if (this.targetIndex < 0) {
            this.dstPoint
        } else {
            script.getWaypoints().getWaypoint(this.targetIndex).getPosition().add(offset)
        }
        // Only x matters: its sign gives the facing of travel and its size decides whether to move
        // at all.
        val dstDelta = dst.getCoords()[0] - script.getPosition().getCoords()[0]
        val dstDirection = Direction.fromDelta(dstDelta)
        val needsFlip = dstDirection != script.getDirection()
        // A final turn is needed when a facing was requested and it differs from the facing of
        // travel.
        val needOffsetFlip = this.offsetIndex != 0 && dstDirection != this.offsetIndex
        if (!needOffsetFlip) {
            // Already close enough and no final turn, so nothing is queued. For example,
            // destination x 103 from x 100 gives 3, which is under the 5 tolerance, so nothing
            // moves unless exact is set.
            if (Math.abs(dstDelta) < (if (this.exact) 1e-6f else 5.0f)) {
                complete()
                return
            }
        }
        val curAnimName = script.getBody().getTrackAnimationNames()[0].substringBefore('/')
        // When reversing while a walk or run loop plays under the other move mode, the matching
        // transition clip aimed at dst is queued first.
        if (needsFlip && script.getTracks().isPlaying(0) && listOf("walk", "run").contains(curAnimName) && script.getBody().getMoveMode() != curAnimName) {
            when (script.getBody().getMoveMode()) {
                "walk" -> cmds.add(AnimationCommand("run/run_walk").also { it.setTarget(dst) })
                "run" -> cmds.add(AnimationCommand("run/walk_run").also { it.setTarget(dst) })
            }
        }
        // The facing already matches and the body is idle, so a start command is queued, in its
        // run form when the move mode is run.
        if (!needsFlip && curAnimName == "idle") {
            cmds.add(StartMoveCommand(script.getBody().getMoveMode() == "run"))
        }
        if (this.stop) {
            val stopAnimName = script.getBody().getMoveMode() + "/stop"
            // Prefers the mode's "stop" clip and falls back to its "end" clip when the skeleton
            // has no stop clip.
            val endAnimName = if (!script.getSpine().getState().hasAnimation(stopAnimName)) {
                script.getBody().getMoveMode() + "/end"
            } else {
                stopAnimName
            }
            var stopOffset: Float = script.getBody().getAnimationDistance(endAnimName)
            // The stop clip's travel is signed against the direction of travel. For example,
            // dstDelta +50 with a 10 unit clip gives -10 (-14 when exact), so the move ends at
            // offset x - 10 and the stop clip covers the rest.
            var signedStopOffset = -Math.signum(dstDelta) * stopOffset
            if (this.exact) {
                signedStopOffset *= 1.4f
            }
            // With a final turn, the move instead goes past the destination by the same amount and
            // waits for the animation cycle to end before turning.
            if (needOffsetFlip) {
                val cmd = MoveCommand(index, MoveCommand.MoveType.MOVE_OFFSET)
                cmd.setWaitForCycleEnd(true)
                cmd.setOffset(Vec2(offset.getCoords()[0] - signedStopOffset, offset.getCoords()[1]))
                cmds.add(cmd)
            } else if (Math.abs(dstDelta) > Math.abs(signedStopOffset)) {
                val cmd2 = MoveCommand(index, MoveCommand.MoveType.MOVE_OFFSET)
                cmd2.setWaitForCycleEnd(this.waitCycle && !this.exact)
                cmd2.setOffset(Vec2(offset.getCoords()[0] + signedStopOffset, offset.getCoords()[1]))
                cmds.add(cmd2)
            }
            if (needOffsetFlip) {
                addAnimalCommand(cmds, this.offsetIndex)
            }
            // For exact stops after a turn, a second move to the same offset is wrapped between
            // ToggleCommand(true) and ToggleCommand(false).
            if (needOffsetFlip && this.exact) {
                cmds.add(ToggleCommand(true))
                val cmd3 = MoveCommand(index, Vec2(offset.getCoords()[0] - signedStopOffset, offset.getCoords()[1]))
                cmds.add(cmd3)
                cmds.add(ToggleCommand(false))
            }
            // A stop shorter than the clip's own travel passes the fraction to use: dstDelta 5
            // with stopOffset 10 gives 0.5.
            cmds.add(if (this.exact && Math.abs(dstDelta) < stopOffset) {
                StopMoveCommand(this.exact, dst.getCoords()[0], Math.abs(dstDelta) / stopOffset)
            } else {
                StopMoveCommand(this.exact, dst.getCoords()[0])
            })
        } else {
            // Without a stop, the move runs to the full offset; setExact(true) turns it into
            // MOVE_OFFSET_EXACT, which snaps onto the target.
            val cmd4 = MoveCommand(index, MoveCommand.MoveType.MOVE_OFFSET)
            cmd4.setExact(this.exact)
            cmd4.setOffset(offset)
            cmds.add(cmd4)
            if (needOffsetFlip) {
                addAnimalCommand(cmds, this.offsetIndex)
            }
        }
        // Only a plain, inexact move waits for the track cycle afterwards.
        if (!this.stop && !this.exact && this.waitCycle) {
            val wait = WaitTracksCommand()
            wait.setWaitCycle(true)
            cmds.add(wait)
        }
        // Drops back to walk mode through the run-to-walk clip, but only if a run clip was playing
        // when start() began.
        if (this.switchToWalk && curAnimName == "run") {
            cmds.add(AnimationCommand("run/run_walk"))
            cmds.add(SetModeCommand("walk"))
        }
        // The whole list goes in at position 0 of the command queue, and this command then calls
        // complete() without waiting for those commands.
        script.getCommandQueue().insert(0, cmds)
        complete()
    }

    fun setExact(z: Boolean) {
        this.exact = z
    }

    fun setOffsetIndex(i: Int) {
        this.offsetIndex = i
    }

    fun setWaitCycle(b: Boolean) {
        this.waitCycle = b
    }

    fun setSwitchToWalk(b: Boolean) {
        this.switchToWalk = b
    }

    fun setStop(b: Boolean) {
        this.stop = b
    }
}
