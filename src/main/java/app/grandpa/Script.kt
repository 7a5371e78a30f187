package app.grandpa

import animation.TrackParams
import fa.Direction
import fl.MotionController
import fl.SpineActor
import movement.CallbackCommand
import movement.ScriptCommand
import rc.Vec2
import rc.Vec3
import rk.LandscapeView
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry

/**
 * An actor as a script moves it: its body (the Spine actor), its place on the village's path and its motion. World
 * points are (x, height, depth); the screen point of one is (x, depth - height), and a point (x, depth) on the ground
 * projects to (x, depth).
 */
open class ScriptCreature(val actor: SpineActor) {
    /**
     * Empty until addScript or startScene sets the village's path.
     */
    private var waypoints = Waypoints(emptyList())
    /**
     * This is lateinit, so getView throws until setView has run.
     */
    private lateinit var view: LandscapeView
    private val motion = MotionController(actor)
    /**
     * Starts at -1, before any waypoint is set.
     */
    private var waypointIndex = -1
    private var anchored = true
    private var directionLocked = false
    private var fallbackAnimation = false

    fun getWaypoints() = waypoints
    fun setWaypoints(value: Waypoints) {
        waypoints = value
    }

    fun path() = waypoints
    fun getView() = view
    fun setView(value: LandscapeView) {
        view = value
    }

    fun getBody() = actor
    fun getMotion() = motion
    fun mover() = motion
    fun getPosition() = actor.worldPositionXZ

    fun getDirection() = actor.direction
    fun direction() = actor.direction
    fun setDirection(direction: Int) {
        actor.direction = direction
    }

    fun setWaypointIndex(index: Int) {
        waypointIndex = index
    }

    fun setAnchored(value: Boolean) {
        anchored = value
    }

    fun isDirectionLocked() = directionLocked
    fun setDirectionLocked(value: Boolean) {
        directionLocked = value
    }

    fun setFallbackAnimation(value: Boolean) {
        fallbackAnimation = value
    }

    fun isLoggingEnabled() = actor.isLoggingEnabled

    fun getMoveDelta(from: Vec2, to: Vec2) = to.sub(from)
    /**
     * A ground point (x, depth) already is its screen point, so projection only copies it.
     */
    fun projectXz(point: Vec2) = Vec2(point.x, point.y)
    fun project(point: Vec2) = projectXz(point)

    /**
     * The point at that depth (x, height) that shows at the screen point.
     */
    fun unproject(screen: Vec2, depth: Float) = Vec2(screen.x, depth - screen.y)
    /**
     * Maps (x, height, depth) to (x, depth - height). For example, (10, 5, 200) shows at (10,
     * 195).
     */
    fun projectPoint(point: Vec3) = Vec2(point.data[0], point.data[2] - point.data[1])

    /**
     * The ground point that shows at the screen point.
     */
    fun toWorldPosition(screen: Vec2) = Vec3(screen.x, 0f, screen.y)

    fun walkSpeed() = actor.getAnimationSpeed("walk/default")

    /**
     * The speed an actor comes out of a turn at; walk mode slows it by the body's walk factor.
     */
    fun getTurnVelocity() = actor.getAnimationSpeed("run/default")

    /**
     * Zero here. A subclass that moves sideways overrides this.
     */
    open fun getSideSpeed() = 0f
}

/**
 * The actor's animation tracks.
 */
class Tracks(private val script: Script) {
    /**
     * Read on every use, so calls always reach the skeleton's current state.
     */
    private val state get() = script.actor.spineObject.state

    fun setAnimation(track: Int, params: TrackParams): SpineTrackEntry? = play(track, params)

    fun play(track: Int, params: TrackParams): SpineTrackEntry? {
        // A clip the skeleton lacks is skipped: the call returns null and the track keeps what it
        // had.
        if (!state.hasAnimation(params.name)) return null
        // With add, the clip queues after the track's current entry; without it, the clip replaces
        // that entry at once.
        return if (params.add) state.addAnimation(track, params.name, params.loop) else state.setAnimation(track, params.name, params.loop)
    }

    /**
     * A looping entry counts as playing for good. An empty track is not playing.
     */
    fun isPlaying(track: Int): Boolean = state.getCurrent(track)?.let { it.isLoop() || !it.isComplete() } ?: false

    fun play(track: Int, name: String, loop: Boolean, add: Boolean) = play(track, TrackParams(name, loop, add))

    fun clearTrack(track: Int) = state.clearTrack(track)

    /**
     * Clears tracks 0 through TRACK_COUNT - 1.
     */
    fun clear() = (0 until SpineAnimationState.TRACK_COUNT).forEach { state.clearTrack(it) }

    /**
     * Mixes the track out to an empty animation over mix seconds.
     */
    fun fadeOutTrack(track: Int, mix: Float) = state.setEmptyAnimation(track, mix)
}

/**
 * A script: the commands that an actor runs in order, one a tick, with the animation and movement they ask for.
 */
open class Script(actor: SpineActor) : ScriptCreature(actor) {
    private val runner = CommandRunner(this)
    private val tracks = Tracks(this)
    /**
     * The script is alone in its group until setGroup names the others.
     */
    private var group: List<Script> = listOf(this)

    @get:JvmName("spineActor")
    val spine get() = actor

    fun getSpine() = actor.spineObject
    fun spineObject() = actor.spineObject
    fun commandRunner() = runner
    fun getCommandQueue() = runner
    fun itemGroup() = tracks
    fun getTracks() = tracks

    fun groupScripts() = group

    /**
     * Makes the scripts a group, whose barriers wait for each other.
     */
    fun setGroup(scripts: List<Script>) {
        group = scripts
    }

    open fun addCommand(command: ScriptCommand) = runner.add(command)

    /**
     * A command starts.
     */
    open fun onActionBegin(action: ScriptCommand) {}

    fun addCallback(callback: (Script) -> Unit) = runner.add(CallbackCommand(callback))

    fun playAnimation(track: Int, name: String, loop: Boolean) = tracks.play(track, TrackParams(name, loop))

    fun switchToWalk() = switchMode("walk")
    fun switchToRun() = switchMode("run")

    private fun switchMode(mode: String) {
        val old = actor.mode()
        actor.setMode(mode)
        // The new mode's default clip replaces track 0 only when that track still plays the old
        // mode's default. For example, walk/default becomes run/default. Any other clip plays on.
        if (old != mode && actor.trackEntries()[0]?.animationName == "$old/default") playAnimation(0, "$mode/default", true)
    }

    fun getDirectionWalkName(angle: Float, forward: Boolean) = actor.moveMode + "/default"

    /**
     * The turn that reverses the actor in its move mode, where the skeleton has one.
     */
    fun getFlipAnimations(current: String, target: String): Array<String>? =
        (actor.moveMode + "/turn").let { if (getSpine().state.hasAnimation(it)) arrayOf(it) else null }

    /**
     * Clips of one mode run into each other with no transition.
     */
    open fun getTransitionAnimations(current: String, next: String): Array<String>? =
        if (current.substringBefore('/') == next.substringBefore('/')) emptyArray() else null

    /**
     * Plays the animation on track 0 after the transition clips from the current one; the callback learns whether
     * a transition was known. A loop that already plays goes on.
     */
    fun playTransition(current: String, next: String, loop: Boolean, onPlayed: ((Boolean) -> Unit)? = null): SpineTrackEntry? {
        val entry = actor.trackEntries()[0]
        // Setting the loop again would restart it, so the running loop is left alone and counted
        // as a known transition.
        if (current == next && entry != null && loop && entry.isLoop()) {
            onPlayed?.invoke(true)
            return entry
        }
        val transitions = getTransitionAnimations(current, next)
        // The first clip replaces the track, and the rest queue after it.
        transitions?.forEachIndexed { i, name -> tracks.play(0, TrackParams(name, false, i > 0)) }
        // Queued after the transitions if there are any. With none, whether the array is empty or
        // null, it replaces the track at once.
        val result = tracks.play(0, TrackParams(next, loop, !transitions.isNullOrEmpty()))
        // null means no transition is known, while an empty array is a known transition with no
        // clips.
        onPlayed?.invoke(transitions != null)
        return result
    }

    /**
     * Turns the actor round at once, where no turn clip is played.
     */
    fun flip(forward: Boolean, target: String, onFlipped: () -> Unit) {
        // No clip plays: the direction flips and the callback runs within this call.
        setDirection(Direction.opposite(getDirection()))
        onFlipped()
    }

    /**
     * A tick: the current command, then the skeleton.
     */
    open fun update(delta: Float) {
        // Commands run first, so a clip they set is advanced in this same tick.
        runner.update(delta)
        actor.spineObject.update(delta)
    }
}
