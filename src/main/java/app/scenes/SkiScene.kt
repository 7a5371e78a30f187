/*
 * Drives a skiing character that moves across the scene by alternating left and right. It cycles
 * randomly through three ski animations, and each animation both sets the horizontal velocity and,
 * through a speed provider, moves the character only within certain frames. The end of each cycle
 * queues the next one, so the loop runs until the scene stops. A "beware_road" event switches to a
 * slower, differently leaning walk. A "disappear" event from the tractor switches back. setMode
 * must be called before start for "run_through" to change the outfit, the start side and the track
 * choice.
 */
package app.scenes

import fa.Direction
import events.EventListeners
import rc.Vec2
import up.Mood
import movement.IdleCommand
import movement.MoveCommand
import movement.RouteCommand
import platform.DisplayScale
import rs.core.log
import fl.SpineActor

/**
 * trackIndex selects from trackNames and also picks the velocity factor in applyWalkSpeed, so both
 * must stay in the same order.
 */
class SkiScene(actor: SpineActor, mood: Mood, type: Int = 0): GrandpaScene("grandpa_ski", actor, type), EventListeners.EventListener<EventListeners.Event> {
    private var trackIndex = 0
    private val trackNames = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    private var bewareRoad = false
    private var mode: String? = null

    init {
        getMotion().setMode(SpineActor.Mode.INERTIA)
        getMotion().setDamping(0.5f)
        setRoute(getLandscape().getRoutes().create(listOf(24, 5, 1, 21, 22)))
        getMotion().setEnabled(false)

        // the speed is non-zero only within the listed animation frames (30 fps)
        getAnimator().setSpeedProvider { name, fadeOutTime ->
            val current = checkNotNull(getSkeleton().state.getCurrent(0))
            val timeSec = current.trackTime
            var speed = Float.NaN

            if (name == trackNames[0]) {
                speed = if (timeSec in 4 / 30.0f..13 / 30.0f ||
                    timeSec in 48 / 30.0f..60 / 30.0f) 12.0f else 0f
            } else if (name == trackNames[1]) {
                speed = if (timeSec in 4 / 30.0f..14 / 30.0f ||
                    timeSec in 33 / 30.0f..44 / 30.0f) 8.0f else 0f
            } else if (name == trackNames[2]) {
                speed = if (timeSec in 10 / 30.0f..21 / 30.0f ||
                    timeSec in 32 / 30.0f..46 / 30.0f)
                    if (bewareRoad) 2.5f else 5.0f else 0f
            }
            speed
        }
    }

    /**
     * The direction argument is a screen x coordinate, not an angle. A value past half the stage
     * width starts the character on the right side, moves worldX by +45, faces it RIGHT and routes
     * it to the left node. Any other value does the mirror image.
     */
    private fun moveActor(direction: Float) {
        val screenLocation = Vec2(direction, 0f)
        val turn = direction > getView().getStage().root.getWidth() * 0.5f
        // The same projection is repeated five times. Each pass snaps worldZ onto the navigation
        // and sets screenX from the given screen point.
        for (i in 0 until 5) {
            var location = Vec2(actor.worldX, actor.worldZ)
            location = getNavigation().project(location)
            actor.worldZ = location.getData()[1]
            actor.screenX = getLayer().globalToLocal(screenLocation).getData()[0]
        }
        if (turn) {
            actor.worldX = actor.worldX + 45
            setDirection(Direction.RIGHT)
            addCommand(RouteToNodeSkiAction(getNavigation().getLeftNode(), Vec2(-50, 0)))
        } else {
            actor.worldX = actor.worldX - 45
            setDirection(Direction.LEFT)
            addCommand(RouteToNodeSkiAction(getNavigation().getRightNode(), Vec2(50, 0)))
        }
        applyWalkSpeed()
    }

    private fun applyWalkSpeed() {
        // The factors 12, 8 and 5 match the peak speeds in the speed provider. For example, at
        // scale 2, walkSpeed is 0.8 and push2 gives x velocity 9.6, while z is always zeroed.
        val scale = DisplayScale.getScale(getDisplayContext()) * 0.8f
        val walkSpeed = 0.5f * scale
        getMotion().getVelocity().getData()[2] = 0.0f
        getMotion().getVelocity().getData()[0] = when (trackIndex) {
            0 -> walkSpeed * 12f
            1 -> walkSpeed * 8f
            2 -> walkSpeed * 5f
            else -> 0f
        }
    }

    /**
     * The lean applies only to the walk track and depends on the vertical offset d between the
     * position and its navigation projection. With bewareRoad set, d=10 gives (10-20)*-0.1 = 1.0.
     * Otherwise the gain is d*0.1, and at frame 15 with d=10 the result is -1-1 = -2. Outside both
     * frame windows the result is just -gain.
     */
    override fun getBodyAngle(): Float {
        val entry = getSkeleton().state.getCurrent(0) ?: return 0.0f
        val trackName = entry.animationName
        val timeSec = entry.trackTime
        val value: Float
        if (trackName == trackNames[2]) {
            val projected = getNavigation().project(getPosition())
            value = if (bewareRoad)
                (getPosition().getData()[1] - projected.getData()[1] - 20) * -0.1f
            else {
                val gain = (getPosition().getData()[1] - projected.getData()[1]) * 0.1f
                when {
                    timeSec in 10 / 30.0f..21 / 30.0f -> -1f
                    timeSec in 32 / 30.0f..43 / 30.0f -> 1f
                    else -> return -gain
                } - gain
            }
        }
        else value = super.getBodyAngle()
        return value
    }

    override fun doPlay() {
        super.doPlay()
        playNextSequence()
        applyWalkSpeed()
    }

    private fun playNextSequence() {
        // In run_through mode the turn count is 0 or 1. Both leave playTrack's loop empty, so
        // push2 plays once.
        if (mode == "run_through") {
            trackIndex = 0
            playTrack(trackIndex, getRandom().nextInt(2))
            return
        }
        trackIndex = getRandom().nextInt(trackNames.size)
        playTrack(trackIndex, getRandom().nextInt(2, 5))
    }

    /**
     * Queues turns-1 plain entries, passing false for the first and true for the rest, then one
     * final entry. Only the final entry gets the completion callback that restarts the cycle.
     */
    private fun playTrack(track: Int, turns: Int) {
        val name = trackNames[track]
        trackIndex = track
        var i = 0
        for (n in 0 until turns - 1) {
            val queued = i > 0
            getSpineAnimation().queueAnimation(0, name, false, queued)
            i++
        }
        val spineTrackEntry = getSpineAnimation().queueAnimation(0, name, false, true)
        spineTrackEntry?.runOnComplete({ resumeSequence(this) })
    }

    private fun resumeSequence(scene: SkiScene) {
        // Checking isRunning stops the completion callback from restarting the cycle after the
        // scene has ended.
        if (!scene.isRunning) return
        scene.playNextSequence()
    }

    override fun onEvent(event: EventListeners.Event) {
        if (isDebug()) log("===${actor.name}.onEvent(${event.getType()})")
        when (event.getType()) {
            "beware_road" -> {
                bewareRoad = true
                // Removes the listener on the current track-0 entry before the four slow walk
                // turns are queued.
                getAnimator().getTrackEntries()[0]?.removeListener()
                playTrack(2, 4)
            }
            "disappear" -> {
                // checkNotNull throws if the event has no source. Only the tractor's disappearance
                // clears the flag.
                if (checkNotNull(event.getSource()).actor.name == "tractor")
                    bewareRoad = false
            }
            else -> {}
        }
    }

    override fun doFinish() {
        super.doFinish()
        getEvents().unsubscribe(this)
    }

    override fun doRestart() {
        // Rebuilds the route from the default nodes. The sign of worldX then picks the side to
        // re-enter from.
        setRoute(getLandscape().getRoutes().create(getLandscape().getDefaultNodes()))
        if (actor.worldX > 0.0f)
            moveActor(getView().getStage().root.getWidth())
        else
            moveActor(0.0f)
        addCommand(IdleCommand())
    }

    override fun doStart() {
        // run_through removes the outfit, always starts from the left edge and appends an idle
        // command. Other modes pick a side at random.
        getCostume().setOutfit(if (mode == "run_through") null else "sport2")
        applyCostume()
        if (mode == "run_through") {
            moveActor(0.0f)
            addCommand(IdleCommand())
        } else
        when (getRandom().nextInt(2)) {
            0 -> moveActor(0.0f)
            1 -> moveActor(getView().getStage().root.getWidth())
        }
        getEvents().subscribe("beware_road", this)
        getEvents().subscribe("disappear", this)
    }

    class RouteToNodeSkiAction(i: Int, offset: Vec2): RouteCommand(i, offset, true) {
        /**
         * Built once at construction from the node index and offset.
         */
        private val description = "routeToNodeSki($i, $offset)"
        override fun createMoveCommand(i: Int, type: MoveCommand.MoveType) = MoveSkiAction(i, type)
        override fun describe() = description
    }

    class MoveSkiAction(i: Int, type: MoveCommand.MoveType): MoveCommand(i, type) {
        /**
         * Makes the actor visible and starts the move from its current world x/z. Returning true
         * reports that the move started.
         */
        override fun startMove(i: Int): Boolean {
            script.actor.visible = true
            setCurrentPosition(Vec2(script.actor.worldX, script.actor.worldZ))
            return true
        }

        override fun describe() = "moveSki(dst=$targetIndex, $type)"
    }

    fun setMode(mode: String?) {
        this.mode = mode
    }
}
