package xp

import runtime.AppContext
import app.grandpa.AnimationSpineObject
import app.grandpa.PathHelper
import app.grandpa.SpineHost
import config.BuildFlags
import app.grandpa.VillageLandscape
import app.grandpa.VillageLifePart
import fl.SpineActor
import movement.CallbackCommand
import movement.MoveCommand
import movement.ScriptCommand
import movement.WaitTracksCommand
import rc.Vec2
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.random.Random

/**
 * A scene of a village character (grandpa): it comes out of the house at its start point, runs the commands its
 * doStart and addCommands queue (again while it is repeatable and young), and goes home or finishes. The hooks
 * (do...) are the scene's own steps.
 */
abstract class ActorScript(val id: String, actor: SpineActor, val type: Int) : ScriptCharacter(actor), SpineHost {
    /**
     * Throws ClassCastException unless the actor's village is a VillageLandscape.
     */
    val grandpaActor: VillageLifePart = (actor.village as VillageLandscape).getLifePart()
    /**
     * How far from the ground's depth the actor is placed.
     */
    protected val groundOffset = Vec2()
    /**
     * Pairs of (actor track, house track). Every update copies the first track's time onto the
     * second.
     */
    private val linkedTracks = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()
    private val rig = Rig()
    private val trackPlayer = TrackPlayer()
    private val animator = Animator()
    private var repeatable = false
    private var homeCommand: GoHomeCommand? = null
    /**
     * -1 means no start point, so start queues no ExitHomeCommand.
     */
    private var startPoint = -1
    private var homeInDuration = 0f
    private var route: PathHelper.Route? = null
    private var time = 0f
    /**
     * Made on first use. An override of getSpineAnimation that never calls it leaves it unbuilt.
     */
    private val defaultSpineAnimation by lazy { AnimationSpineObject(this) }
    private val costume = Costume()
    var isRunning = false
        private set

    /**
     * The props worn or carried, by name.
     */
    inner class Rig {
        val attachments = LinkedHashMap<String, String?>()

        fun isSimpleMode() = false

        /**
         * Busy while any prop is attached.
         */
        fun isBusy() = attachments.isNotEmpty()

        fun remove(name: String) = removeAttachment(name)

        /**
         * Puts the prop on the track's slot, at that turn, scale, position and offset.
         */
        fun spawn(track: Int, slot: Int, name: String, skin: String?, rotation: Float, scale: Float, position: Vec2, offset: Vec2, alpha: Float) {
            attachments[name] = skin
        }

        fun addAttachment(track: Int, slot: Int, name: String, skin: String?, x: Float, y: Float) {
            attachments[name] = skin
        }

        fun removeAttachment(name: String) {
            attachments.remove(name)
        }

        /**
         * Attaches the prop to the part (of a linked actor, where named), at that scale, turn and offset.
         */
        fun attach(name: String, skin: String, scaleX: Float, scaleY: Float, rotation: Float, x: Float, y: Float, offsetX: Float,
                   offsetY: Float, z: Float, flip: Boolean, part: String) {
            // Keyed as part/name, for example "hand/hat", which is the same key detach removes.
            attachments["$part/$name"] = skin
        }

        fun detach(part: String, name: String) {
            attachments.remove("$part/$name")
        }
    }

    inner class TrackPlayer {
        /**
         * Plays the clip on the track at the scene's time scales.
         */
        fun setTrackAnimation(track: Int, name: String, loop: Boolean, add: Boolean): SpineTrackEntry? {
            // A clip the skeleton lacks returns null instead of playing.
            if (!getActorSpine().hasAnimation(name)) return null
            // The two scales multiply: a scene scale of 2 and a track scale of 1.5 play the clip
            // at 3.
            return getActorSpine().setAnimation(track, name, loop, add).also { it.timeScale = getTimeScale() * getTrackTimeScale(track, name) }
        }

        fun playTrackAnimation(track: Int, name: String, loop: Boolean) = setTrackAnimation(track, name, loop, false)
    }

    /**
     * The pace of the actor's clips.
     */
    inner class Animator {
        private var mode = 0
        private var speedScale = 1f

        fun getTracks(): Array<SpineTrackEntry?> = actor.trackEntries()
        fun getTrackEntries() = getTracks()
        /**
         * params.timeScale multiplies on top of that, for example 3 × 0.5 gives 1.5.
         */
        fun play(track: Int, params: animation.TrackParams) =
            trackPlayer.setTrackAnimation(track, params.name, params.loop, params.add)?.also { it.timeScale *= params.timeScale }

        fun setAnimation(track: Int, name: String, loop: Boolean, add: Boolean = false) = trackPlayer.setTrackAnimation(track, name, loop, add)
        fun playAnimation(track: Int, name: String, loop: Boolean, add: Boolean = false) = trackPlayer.setTrackAnimation(track, name, loop, add)
        fun getBaseAnimation(): String = actor.moveMode
        fun setMode(value: Int) {
            mode = value
        }

        fun getSpeedScale() = speedScale
        fun setSpeedScale(value: Float) {
            speedScale = value
        }

        /**
         * The body's speed times the motion's speed scale.
         */
        fun getSpeed() = getBody().speed * getMotion().getSpeedScale()

        /**
         * The speed at which a clip carries the actor, NaN for its own.
         */
        fun setAnimationSpeedProvider(provider: (String, Float) -> Float) {
            actor.setSpeedProvider(provider)
        }

        fun setSpeedProvider(provider: (String, Float) -> Float) = setAnimationSpeedProvider(provider)
    }

    /**
     * Comes out of the house: the scene's home-out clip, and the house's, in step.
     */
    inner class ExitHomeCommand : ScriptCommand() {
        override fun start() {
            actor.isVisible = true
            val (own, house) = getHomeOutAnimations(false)
            // The actor's clip always plays on track 0, the track that update waits on.
            val entry = trackPlayer.setTrackAnimation(0, own, false, false)
            val houseEntry = grandpaActor.getHouseSpine().playAnimation(house, getTimeScale())
            // Linked only when both clips started. From then on update keeps the door in step with
            // the actor.
            if (entry != null && houseEntry != null) linkedTracks.add(Pair(entry, houseEntry))
        }

        /**
         * The command ends when the clip on track 0 ends.
         */
        override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)

        override fun describe() = "exitHome"
    }

    /**
     * Walks to the waypoint, goes into the house and ends the scene.
     */
    class GoHomeCommand(private val index: Int) : ScriptCommand() {
        override fun start() {
            val scene = script as ActorScript
            // Inserted at the front, so the walk home runs before anything still queued. The scene
            // finishes only after the home-in clip on track 0 ends.
            script.getCommandQueue().insert(0, listOf(MoveCommand(index, MoveCommand.MoveType.MOVE), CallbackCommand { scene.playHomeIn(false) },
                WaitTracksCommand(arrayOf(0), false), CallbackCommand { scene.finish() }))
            // Completes at once, and the inserted commands do the work.
            complete()
        }

        override fun describe() = "goHome($index)"
    }

    fun getLandscape(): VillageLandscape = grandpaActor.getLandscape()
    fun getRandom(): Random = grandpaActor.random

    /**
     * The context of the display that shows the village.
     */
    fun getDisplayContext() = AppContext.context
    fun getSoundPlayer() = grandpaActor.soundPlayer
    override fun getActorSpine() = actor.spineObject
    fun getRig() = rig
    fun getTrackPlayer() = trackPlayer
    fun getAnimator() = animator
    fun getMovement() = getMotion()
    fun getLinkedTracks() = linkedTracks
    fun getTime() = time
    fun getRoute() = route
    fun setRoute(value: PathHelper.Route) {
        route = value
    }

    fun setRepeatable(value: Boolean) {
        repeatable = value
    }

    fun setWalkSpeed(speed: Float) = getMotion().setSpeedScale(speed)
    fun setHomeInDuration(duration: Float) {
        homeInDuration = duration
    }

    fun getActorDirection() = getDirection()
    fun setActorDirection(direction: Int) = setDirection(direction)

    inner class Costume {
        var outfit: String? = null
            private set

        fun setOutfit(name: String?) {
            outfit = name
        }
    }

    /**
     * The ground under a point (its depth kept within the path's), and the path's nodes.
     */
    inner class Ground {
        fun getNode(index: Int) = getWaypoints().getWaypoint(index)
        /**
         * Returns the index of the leftmost waypoint. Throws NoSuchElementException when there are
         * no waypoints.
         */
        fun getLeftNode() = (0 until getWaypoints().size()).minBy { getNode(it).getPosition().x }
        fun getRightNode() = (0 until getWaypoints().size()).maxBy { getNode(it).getPosition().x }

        fun project(point: Vec2): Vec2 {
            val depths = (0 until getWaypoints().size()).map { getWaypoints().getWaypoint(it).getPosition().y }
            // The depth is clamped to the waypoints' range, for example depths 2 to 8 turn a y of
            // 10 into 8. Throws when there are no waypoints.
            return Vec2(point.x, point.y.coerceIn(depths.min(), depths.max()))
        }
    }

    /**
     * The actors' layer, whose origin is the middle of the view.
     */
    inner class Layer {
        /**
         * For example, with a view width of 800, x 500 becomes 100.
         */
        fun globalToLocal(point: Vec2) = Vec2(point.x - getLandscape().getView().bounds.getWidth() / 2, point.y)
    }

    fun getGround() = Ground()
    fun getNavigation() = Ground()
    fun getEvents() = grandpaActor.events
    open fun getSpineAnimation(): AnimationSpineObject = defaultSpineAnimation
    fun getSkeleton() = actor.spineObject
    fun getSounds() = grandpaActor.soundPlayer
    fun getProps() = rig
    fun getCostume() = costume
    fun isDebug() = BuildFlags.isDebug

    /**
     * Dresses the actor in the costume's outfit, or its own skin.
     */
    fun applyCostume() = actor.skeleton.setSkin(costume.outfit ?: "default")

    /**
     * Whether the scene was started in that mode: 0 from the house, 1 placed on the path.
     */
    fun isStartMode(mode: Int) = type == mode

    fun placeAtNode(index: Int) {
        // Unlike startAt, this sets no start point, so no exit from the house is queued.
        actor.setWorldPositionXZ(getWaypoints().getWaypoint(index).getPosition())
        initActor()
    }

    fun startFromHouse() = startAt(HOME_WAYPOINT)
    fun getLayer() = Layer()

    fun addProp(name: String, animation: String, scale: Float) = rig.addAttachment(0, 0, name, animation, 0f, 0f)

    /**
     * The scene starts from the house at that waypoint.
     */
    fun startAt(index: Int) {
        startPoint = index
        // Only moves the actor. ExitHomeCommand makes it visible once the scene starts.
        actor.setWorldPositionXZ(getWaypoints().getWaypoint(index).getPosition())
    }

    fun setStartPoint(index: Int) = startAt(index)

    fun initActor() {
        actor.isVisible = true
        switchToWalk()
    }

    override fun addCommand(command: ScriptCommand) {
        // A GoHomeCommand is held back rather than queued. onIdle queues it when the queue runs
        // dry, so going home comes after the other commands.
        if (command is GoHomeCommand) homeCommand = command else super.addCommand(command)
    }

    fun start() {
        // Set first, so update runs the queue from now on.
        isRunning = true
        getMotion().setEnabled(true)
        doCreate()
        doInit()
        doStart()
        // Inserted after doStart, so the exit from the house runs before whatever doStart queued.
        if (startPoint >= 0) getCommandQueue().insert(0, listOf(ExitHomeCommand()))
        addCommands()
        doPlay()
    }

    fun finish() {
        // A second finish does nothing.
        if (!isRunning) return
        isRunning = false
        // The queue is cleared before doFinish, so no pending command runs afterwards.
        getCommandQueue().removeAll()
        doFinish()
        actor.isVisible = false
        doDispose()
    }

    override fun update(delta: Float) {
        time += delta
        // These hooks run even after finish. The time is in milliseconds, for example 1.5 s gives
        // 1500.
        doUpdate((time * 1000).toLong())
        doTick((time * 1000).toLong())
        if (!isRunning) return
        if (getCommandQueue().isIdle()) onIdle()
        // The queue runs at the animator's speed scale, for example a delta of 0.016 at scale 2
        // gives 0.032. time counts unscaled seconds.
        super.update(delta * animator.getSpeedScale())
        // Copied after the update, so each house track shows the actor track's latest time.
        for ((first, second) in linkedTracks) second.setTrackTime(first.getTrackTime())
    }

    /**
     * The queue ran dry: a repeatable young scene goes round again, else the actor goes home.
     */
    protected open fun onIdle() {
        // Goes round again only within the first 30 unscaled seconds.
        if (repeatable && time < REPEAT_TIME) addCommands()
        // Still idle when the scene isn't repeatable or addCommands queued nothing, so the actor
        // goes home.
        if (getCommandQueue().isIdle()) {
            // super.addCommand bypasses the override that would hold the command back. Without a
            // held command, the actor goes to waypoint 1.
            super.addCommand(homeCommand ?: GoHomeCommand(HOME_WAYPOINT))
            // Cleared so the held command is queued only once.
            homeCommand = null
        }
    }

    protected open fun doCreate() {}
    protected open fun doInit() {}
    protected open fun doStart() {}
    protected open fun doPlay() {}
    protected open fun doRestart() {}
    protected open fun doFinish() {}
    protected open fun doDispose() {}
    protected open fun doUpdate(time: Long) {}
    protected open fun doTick(time: Long) {}
    protected open fun addCommands() {}
    open fun getTimeScale() = 1f
    open fun getTrackTimeScale(track: Int, name: String) = 1f
    open fun getMixDuration(cur: String, next: String) = actor.spineObject.defaultMix
    open fun getAnimationNames(): Set<String> = setOf("walk/default", "walk/start", "walk/end", "idle")
    open fun getWalkAnimationName(speed: Float, flag: Boolean) = "walk/default"
    open fun getBodyAngle() = 0f
    /**
     * For example, a moveMode of "walk" gives "walk/turn".
     */
    open fun getTurnAnimation(walkAnim: String, adults: Boolean): String? = actor.moveMode + "/turn"
    open fun getHomeOutAnimations(flag: Boolean) = Pair("home_out", "open_home_out")
    open fun getHomeInAnimations(variant: Int) = Pair("home_in", "open_home_in")

    open fun playHomeIn(flag: Boolean) {
        val (own, house) = getHomeInAnimations(0)
        // The flag is passed as the clip's add argument.
        trackPlayer.setTrackAnimation(0, own, false, flag)
        grandpaActor.getHouseSpine().playAnimation(house, getTimeScale())
    }

    companion object {
        /**
         * A repeatable scene goes round again while it is younger than this, in seconds.
         */
        const val REPEAT_TIME = 30f

        /**
         * The house door's waypoint.
         */
        const val HOME_WAYPOINT = 1
    }
}
