package app.scenes

import animation.TrackParams
import fa.Direction
import fl.SpineActor
import movement.GoCommand
import movement.IdleCommand
import movement.ScriptCommand
import rc.Vec2
import rs.lib.mp.spine.SpineData
import rs.lib.mp.spine.SpineObject
import xp.ActorScript

/**
 * A scene that decides its next steps as it goes: whenever its queue runs dry, nextActions queues more, until one of
 * them ends the scene. A scene may also decide in onStop: first when its queue runs dry, then when the poll it
 * schedules comes; once it polls no more and its queue is dry (or after MAX_TIME), it goes home.
 */
abstract class ActorScene(id: String, actor: SpineActor, type: Int) : ActorScript(id, actor, type) {
    private var mode = 0
    private var attachmentsActive = false
    private val addedActors = ArrayList<SpineActor>()
    /**
     * Scene time in seconds at which onStop runs again; -1 while no poll is pending.
     */
    private var pollAt = -1f
    /**
     * Set by the first scheduleNext and never cleared; after that, onIdle no longer calls onStop
     * itself.
     */
    private var polled = false
    /**
     * Once true, onIdle hands over to the script's own idle handling, and update stops polling.
     */
    private var ending = false
    private var spot = -1
    val spotTargeting = xp.SpotTargeting()
    val currentLevel get() = type
    val world get() = grandpaActor.world
    val eventBus get() = grandpaActor.events

    @get:JvmName("animatorValue")
    val animator get() = getAnimator()

    @get:JvmName("bodyValue")
    val body get() = getMotion()

    @get:JvmName("spineAnimationValue")
    val spineAnimation get() = getSpineAnimation()

    @get:JvmName("actorSpineValue")
    val actorSpine get() = getActorSpine()

    /**
     * The scene's spots: the path's points.
     */
    inner class SpotMap {
        fun getSpot(index: Int) = getWaypoints().getWaypoint(index)
    }

    val spotMap = SpotMap()

    /**
     * The props the actor carries (the scene's rig).
     */
    inner class Attachments {
        fun setActive(value: Boolean) {
            attachmentsActive = value
        }

        fun attach(track: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, position: Vec2, offset: Vec2 = Vec2(),
                   z: Float = 0f, angle: Float = 0f) = getRig().spawn(track, slot, name, skin, rotation, scale, position, offset, z)

        fun detach(name: String) = getRig().remove(name)
        fun hasAttachments() = getRig().isBusy()
    }

    /**
     * The actor's walk: its speeds and clips.
     */
    inner class Walker {
        fun setSpeedProvider(provider: (String, Float) -> Float) = actor.setSpeedProvider(provider)
        fun baseSpeed() = actor.getAnimationSpeed("walk/default")
        fun speed() = actor.speed
        fun animationNames(): Array<String> = actor.trackAnimationNames
    }

    inner class SitCommand : ScriptCommand() {
        override fun start() {
            // With no sit clip there is nothing to wait for, so the command finishes at once.
            if (itemGroup().setAnimation(0, TrackParams("sit/start", false)) == null) complete()
        }

        override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)
        override fun describe() = "sit"
    }

    inner class StandCommand : ScriptCommand() {
        override fun start() {
            // The idle loop keeps playing after the command completes.
            playAnimation(0, "idle", true)
            complete()
        }

        override fun describe() = "stand"
    }

    /**
     * Walks a stretch (the path's width of a dig line) toward that side.
     */
    inner class WalkCommand(private val direction: Int) : ScriptCommand() {
        override fun start() {
            val position = getPosition()
            // Inserted at the head so the walk runs next; e.g. x 300 with sign -1 heads to 175.
            getCommandQueue().insert(0, listOf(GoCommand(Vec2(position.x + Direction.toSign(direction) * WALK_DISTANCE, position.y)).apply { setStop(true) }))
            complete()
        }

        override fun describe() = "walk($direction)"
    }

    /**
     * A little action of a bored actor: a scratch of the head.
     */
    class ActionCommand : ScriptCommand() {
        override fun start() {
            if (script.itemGroup().setAnimation(0, TrackParams("mini_scene/scratch_head", false)) == null) complete()
        }

        override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)
        override fun describe() = "action"
    }

    private val attachments = Attachments()
    private val walker = Walker()

    fun rnd() = getRandom()
    @get:JvmName("randomValue")
    val random get() = getRandom()
    fun attachments() = attachments
    fun walker() = walker
    fun spine() = actor.spineObject
    fun animator() = getAnimator()
    fun motion() = getMotion()
    fun events() = getEvents()
    fun sounds() = getSoundPlayer()
    fun position() = getPosition()
    fun directionSign() = Direction.toSign(getDirection()).toFloat()
    fun elapsed() = getTime()
    fun enqueue(command: ScriptCommand) = addCommand(command)
    fun queueIdle() = addCommand(IdleCommand())
    /**
     * Infix and binds tighter than !=; e.g. type 5 with flag 4 gives true.
     */
    fun hasFlag(flag: Int) = type and flag != 0
    fun setMode(value: Int) {
        mode = value
    }

    fun placeAt(position: Vec2) {
        actor.setWorldPositionXZ(position)
        initActor()
    }

    /**
     * A prop of the scene's own, placed by the scene; it goes with the scene.
     */
    fun addSpineActor(name: String, animation: String, scale: Float): SpineActor = SpineActor(SpineObject(SpineData.load(name))).also {
        // Hidden until the scene shows it; kept in addedActors so doDispose takes it off the
        // landscape.
        it.name = name
        it.village = getLandscape()
        it.scale = scale
        it.isVisible = false
        it.spineObject.state.setAnimation(0, animation, true)
        getLandscape().container.addChild(it)
        addedActors.add(it)
    }

    protected open fun nextActions() {}
    protected open fun onActivate() {}
    protected open fun onStick() {}
    protected open fun onStop() {}
    protected open fun onDetach() {}

    /**
     * Calls onStop again after that many milliseconds.
     */
    fun scheduleNext(ms: Long) {
        // Milliseconds become seconds to match getTime; e.g. 1500 ms at 10 s polls at 11.5.
        pollAt = getTime() + ms / 1000f
        polled = true
    }

    /**
     * Being within SPOT_REACH (10 units) of the waypoint counts as being there.
     */
    fun isAtSpot(index: Int) = getPosition().sub(getWaypoints().getWaypoint(index).getPosition()).length() < SPOT_REACH
    fun placeAtSpot(index: Int, depth: Float) = placeAt(getWaypoints().getWaypoint(index).getPosition().add(Vec2(0f, depth)))
    fun setSpot(index: Int) {
        spot = index
    }

    fun stopMotion() = getMotion().velocity.data.fill(0f)

    /**
     * A prop of the scene's, set up when it is ready.
     */
    fun createItem(name: String, animation: String, scale: Float, onReady: (SpineActor) -> Unit) = addSpineActor(name, animation, scale).also(onReady)

    /**
     * The actor takes its place (onStick), then the scene begins (onActivate).
     */
    override fun doStart() {
        onStick()
        onActivate()
    }

    override fun onIdle() {
        if (ending) return super.onIdle()
        nextActions()
        // Whatever nextActions queued runs first; nothing ends while the queue is busy.
        if (!getCommandQueue().isIdle()) return
        // Until the first scheduleNext, onStop is asked each time the queue runs dry.
        if (!polled) onStop()
        // Ends when onStop queued nothing and no poll is pending, or once past MAX_TIME even with
        // a pending poll.
        if (getCommandQueue().isIdle() && (pollAt < 0 || getTime() > MAX_TIME)) {
            ending = true
            super.onIdle()
        }
    }

    override fun update(delta: Float) {
        super.update(delta)
        // A poll fires once its time has passed, and only while the scene runs and isn't ending.
        if (isRunning && !ending && pollAt >= 0 && getTime() >= pollAt) {
            // Cleared before onStop, so onStop may schedule the next poll.
            pollAt = -1f
            onStop()
        }
    }

    override fun doDispose() {
        // onDetach runs before the disposal, while the scene is still whole.
        onDetach()
        super.doDispose()
        // Takes the props made by addSpineActor off the landscape.
        addedActors.forEach { getLandscape().container.removeChild(it) }
    }

    companion object {
        const val WALK_DISTANCE = 125f
        const val SPOT_REACH = 10f

        /**
         * A scene that still polls goes home once idle after this many seconds.
         */
        const val MAX_TIME = 180f
    }
}
