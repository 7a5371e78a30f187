/*
 * Base of the dog's scripts. It binds to the DogScript reached through the village life part,
 * shares the village waypoints and view, and layers a start/finish lifecycle over ScriptAnimal's
 * command runner. start calls its hooks in a fixed order, and update calls onStop while the queue
 * is idle. finish clears the queue and tells DogScript what runs next: a fetch hands over to a
 * retreat, and every other script hands over to none. The inner command classes are single steps;
 * each completes at once unless it waits on an animation track.
 */
package app.dog

import animation.TrackParams
import app.grandpa.VillageLandscape
import fa.Direction
import fl.SpineActor
import jp.ScriptAnimal
import movement.WaitCommand
import movement.ScriptCommand
import zp.Terrain

/**
 * A script of the village's dog: it starts (its listeners, activation, first steps), runs its commands, tells when
 * its queue stops, and finishes; the fetch game's end sends the dog into its retreat.
 */
abstract class DogBaseScript(val dog: DogScript, private val initialFlags: Int = 0) : ScriptAnimal(dog.actor) {
    /**
     * Looks the dog up through the actor's village, which must be a VillageLandscape, or the cast
     * throws ClassCastException.
     */
    constructor(actor: SpineActor) : this((actor.village as VillageLandscape).getLifePart().world.dog)

    /**
     * A track blended over the others (the stick in the mouth), by its weight.
     */
    class BlendTrack {
        private var weight = 0f
        private var enabled = false

        fun getWeight() = weight
        fun setWeight(value: Float) {
            weight = value
        }

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun isActive() = enabled
    }

    private val village = dog.actor.village as VillageLandscape
    val stickTrack = BlendTrack()
    /**
     * These getters read afresh on every access; nothing is cached.
     */
    val physics get() = getMotion()
    val animation get() = getTracks()
    val path get() = getWaypoints()
    val events get() = village.getLifePart().events
    val terrainType get() = Terrain.Type.GROUND
    val currentAction get() = commandRunner().current()
    private var running = false
    private var collisionEnabled = true
    private var state = 0
    private var animState = 0
    private var pose = 0
    private var headState = 0

    init {
        setWaypoints(village.waypoints)
        setView(village.getView())
    }

    fun spineRoot() = actor.spineObject
    /**
     * Returns the constructor's flags reinterpreted as unsigned, so -1 reads as 4294967295.
     */
    fun getFlags() = initialFlags.toUInt()
    fun setPhysicsEnabled(value: Boolean) = getMotion().setEnabled(value)
    fun show() {
        actor.isVisible = true
    }

    fun setCollisionEnabled(value: Boolean) {
        collisionEnabled = value
    }

    fun setState(value: Int) {
        state = value
    }

    fun setAnimState(value: Int) {
        animState = value
    }

    fun getPose() = pose
    fun applyPose(value: Int) {
        pose = value
    }

    fun delay(ms: Long) = addCommand(WaitCommand(ms))
    fun addFinishCallback(callback: () -> Unit) = addCallback { callback() }

    protected open fun registerListeners() {}
    protected open fun onStart() {}
    protected open fun onActivate() {}
    protected open fun onStop() {}
    protected open fun onDetach() {}

    /**
     * The order is fixed: running is set first, listeners are registered before activation, and
     * onStart runs last.
     */
    fun start() {
        running = true
        registerListeners()
        onActivate()
        onStart()
    }

    fun finish() {
        // Repeat calls return here, so onDetach and the hand-over happen once per start.
        if (!running) return
        running = false
        onDetach()
        // Pending commands are cleared before the hand-over, so none of this script's steps run
        // after it.
        commandRunner().removeAll()
        // DogFetch hands over to a new DogRetreat; any other script leaves DogScript with no
        // current script.
        dog.run(if (this is DogFetch) DogRetreat(actor) else null)
    }

    override fun update(delta: Float) {
        super.update(delta)
        // Fires on every update while the queue stays idle, so onStop can run on many frames in a
        // row.
        if (running && commandRunner().isIdle()) {
            onStop()
            // A retreat whose onStop queued nothing more finishes itself; other scripts wait for
            // an explicit finish.
            if (this is DogRetreat && commandRunner().isIdle()) finish()
        }
    }

    /**
     * Shows the stick in the mouth, or not.
     */
    inner class SetStickHeldCommand(private val held: Boolean) : ScriptCommand() {
        override fun start() {
            spine.setSkinPart("stick", if (held) "Stick-stick" else "")
            complete()
        }

        override fun describe() = "setStickHeld($held)"
    }

    /**
     * Grabs with the head (its clip on track 2).
     */
    inner class GrabCommand : ScriptCommand() {
        override fun start() {
            // The clip is "idle/tracks/head_stick_up", played once. If no entry is returned, the
            // command completes at once; otherwise it stays running, and each update goes to
            // simpleStateUpdateWaitTrack for track 2.
            if (itemGroup().setAnimation(2, TrackParams(DogScript.animationNames[2], false)) == null) complete()
        }

        override fun update(f: Float) = simpleStateUpdateWaitTrack(2, f)
        override fun describe() = "grab"
    }

    /**
     * Faces grandpa, where the stick is.
     */
    inner class LookAtStickCommand : ScriptCommand() {
        override fun start() {
            // With no scene, the dog keeps its facing and the command still completes; otherwise
            // the direction comes from grandpa's x minus the dog's.
            dog.actionController.script?.let { setDirection(Direction.fromDelta(it.actor.worldX - actor.worldX)) }
            complete()
        }

        override fun describe() = "lookAtStick"
    }

    inner class SetHeadStateCommand(private val value: Int) : ScriptCommand() {
        override fun start() {
            headState = value
            complete()
        }

        override fun describe() = "setHeadState($value)"
    }

    /**
     * Sits for a pat.
     */
    inner class PetCommand : ScriptCommand() {
        override fun start() {
            // Plays "sit/start" once on track 0. If no entry is returned, the command completes at
            // once; otherwise updates wait on track 0.
            if (itemGroup().setAnimation(0, TrackParams("sit/start", false)) == null) complete()
        }

        override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)
        override fun describe() = "pet"
    }
}
