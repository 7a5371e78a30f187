package app.grandpa

import rs.lib.mp.spine.SpineAnimationData
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

/**
 * What plays a script's clips on its actor's skeleton.
 */
interface SpineHost {
    fun getActorSpine(): SpineObject
}

/**
 * Plays clips on the host's skeleton; every clip goes through setAnimation, which a scene may extend.
 */
open class AnimationSpineObject(private val host: SpineHost) {
    private val spine get() = host.getActorSpine()
    val tracks get() = spine.state.tracks()

    /**
     * Where the bone stands now.
     */
    fun getBonePosition(bone: String) = spine.getBonePosition(bone, spine.state.getCurrent(0)?.animationTime() ?: 0f)

    /**
     * Always starts the clip unlooped; playAnimation sets the loop after.
     */
    open fun setAnimation(track: Int, data: SpineAnimationData): SpineTrackEntry? = spine.state.setAnimation(track, data.name, false)

    fun playAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry? {
        // An unknown clip name gives null and plays nothing.
        val data = spine.data.animations[name] ?: return null
        return setAnimation(track, data)?.also { it.setLoop(loop) }
    }

    /**
     * Plays the clip, or adds it after the track's current one.
     */
    fun queueAnimation(track: Int, name: String, loop: Boolean, add: Boolean): SpineTrackEntry? =
        if (!add) playAnimation(track, name, loop) else if (spine.hasAnimation(name)) spine.state.addAnimation(track, name, loop) else null
}

/**
 * The same for a script's tracks: each entry is made by createTrackEntry, which a script may extend.
 */
open class TrackListenerBase(host: SpineHost) : AnimationSpineObject(host) {
    private val host = host

    /**
     * Calls the base setAnimation, not the override, so making an entry does not recurse.
     */
    open fun createTrackEntry(trackIndex: Int, data: SpineAnimationData): SpineTrackEntry? = super.setAnimation(trackIndex, data)

    /**
     * Every clip the base class sets now goes through createTrackEntry.
     */
    override fun setAnimation(track: Int, data: SpineAnimationData) = createTrackEntry(track, data)

    /**
     * Plays the clip, or adds it after the track's current one.
     */
    fun setTrackAnimation(track: Int, name: String, loop: Boolean, add: Boolean): SpineTrackEntry? {
        val data = host.getActorSpine().data.animations[name] ?: return null
        if (!add) return createTrackEntry(track, data)?.also { it.setLoop(loop) }
        // Adding skips createTrackEntry; the spine state makes the queued entry itself.
        return host.getActorSpine().state.addAnimation(track, name, loop)
    }
}
