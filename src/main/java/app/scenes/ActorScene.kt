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
 * them ends the scene.
 */
abstract class ActorScene(id: String, actor: SpineActor, type: Int) : ActorScript(id, actor, type) {
    private var mode = 0
    private var attachmentsActive = false
    private val addedActors = ArrayList<SpineActor>()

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
            if (itemGroup().setAnimation(0, TrackParams("sit/start", false)) == null) complete()
        }

        override fun update(f: Float) = simpleStateUpdateWaitTrack(0, f)
        override fun describe() = "sit"
    }

    inner class StandCommand : ScriptCommand() {
        override fun start() {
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
        it.name = name
        it.landscape = getLandscape()
        it.scale = scale
        it.isVisible = false
        it.spineObject.state.setAnimation(0, animation, true)
        getLandscape().container.addChild(it)
        addedActors.add(it)
    }

    protected open fun nextActions() {}

    override fun onIdle() {
        nextActions()
        if (getCommandQueue().isIdle()) super.onIdle()
    }

    override fun doDispose() {
        super.doDispose()
        addedActors.forEach { getLandscape().container.removeChild(it) }
    }

    companion object {
        const val WALK_DISTANCE = 125f
    }
}
