// Stand-in for the Spine runtime and the renderer's wrapper of it, which are not rebuilt: a skeleton's bones, skins and
// animations come from a plain data file (res/raw/skeletons.json: each animation's duration, the distance its root
// travels, the travel of named bones and its events), not from art; its animation state has tracks whose entries advance with
// time and complete at their duration.
package rs.lib.mp.spine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.float
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive
import rc.Vec2
import rs.core.event.Signal
import runtime.AppContext
import yo.app.R

class SpineAnimationData(val name: String, val duration: Float, val distance: Float, val boneTravel: Map<String, Vec2>) {
    /**
     * The animation's events: their times and names.
     */
    val events = ArrayList<Pair<Float, String>>()

    @JvmName("name")
    fun getName() = name
}

/**
 * The skeleton's animation data, to which events are added by frame (30 a second).
 */
class SpineStateData(private val data: SpineData) {
    fun addEvent(animation: String, frame: Int, name: String) {
        data.animations[animation]?.events?.add(Pair(frame / 30f, name))
    }
}

class SpineData(val name: String, val bones: Map<String, Vec2>, val skins: List<String>, val animations: Map<String, SpineAnimationData>) {
    companion object {
        private val all: JsonObject by lazy {
            val text = AppContext.instance.context.resources.openRawResource(R.raw.skeletons).bufferedReader().use { it.readText() }
            Json.parseToJsonElement(text) as JsonObject
        }

        private fun JsonArray.vec() = Vec2(this[0].jsonPrimitive.float, this[1].jsonPrimitive.float)

        /**
         * The skeleton of that name ("grandpa", or a file's name such as "door.skel") in the data file.
         */
        fun load(name: String): SpineData {
            val json = all[name.removeSuffix(".skel")] as? JsonObject ?: throw IllegalArgumentException("No skeleton \"$name\"")
            val bones = (json["bones"] as? JsonObject).orEmpty().mapValues { (it.value as JsonArray).vec() }
            val animations = (json["animations"] as JsonObject).mapValues { (key, value) ->
                value as JsonObject
                SpineAnimationData(key, value["duration"]!!.jsonPrimitive.float, value["distance"]?.jsonPrimitive?.floatOrNull ?: 0f,
                    (value["bones"] as? JsonObject).orEmpty().mapValues { (it.value as JsonArray).vec() })
            }
            // events: [frame (30 a second), name]
            for ((key, value) in json["animations"] as JsonObject) {
                ((value as JsonObject)["events"] as? JsonArray)?.forEach { e ->
                    e as JsonArray
                    animations.getValue(key).events.add(Pair(e[0].jsonPrimitive.float / 30f, e[1].jsonPrimitive.content))
                }
            }
            return SpineData(name, bones, (json["skins"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: listOf("default"), animations)
        }
    }
}

class Bone(val name: String, private val setup: Vec2) {
    var x = setup.x
    var y = setup.y
    private var scaleX = 1f
    private var scaleY = 1f
    private var worldX = x
    private var worldY = y

    fun setScaleX(value: Float) { scaleX = value }
    fun setScaleY(value: Float) { scaleY = value }
    fun getScale() = scaleY
    fun getWorldX() = worldX
    fun getWorldY() = worldY

    /**
     * The bone's pose at that point of an animation: its setup position plus the part of its travel done by then.
     */
    internal fun pose(animation: SpineAnimationData?, time: Float, root: Bone?) {
        val travel = animation?.boneTravel?.get(name)
        val progress = if (animation == null || animation.duration <= 0f) 0f else (time / animation.duration).coerceIn(0f, 1f)
        if (travel != null) {
            x = setup.x + travel.x * progress
            y = setup.y + travel.y * progress
        }
        // World position is the root's plus the bone's scaled by the root, with no rotation or
        // parent chain, unlike Spine, which composes every parent's rotation, scale and shear.
        worldX = if (root == null || root === this) x else root.x + x * root.scaleX
        worldY = if (root == null || root === this) y else root.y + y * root.scaleY
    }
}

class Skeleton(val data: SpineData) {
    val bones = data.bones.map { Bone(it.key, it.value) }
    var skin: String = data.skins.first()
        private set

    fun findBone(name: String): Bone? = bones.firstOrNull { it.name == name }

    fun setSkin(name: String) {
        require(name in data.skins) { "No skin \"$name\" in ${data.name}" }
        skin = name
    }

    /**
     * Puts the bones back in their setup places.
     */
    fun setToSetupPose() = bones.forEach { it.pose(null, 0f, null) }

    fun getSkelHash(): String = data.name.hashCode().toString(16)
    fun getHandle(): Int = System.identityHashCode(this)
    fun isLoaded() = true
}

class SpineTrackEntry(val animation: SpineAnimationData, private var loop: Boolean, val trackIndex: Int) {
    @get:JvmName("trackTimeValue")
    @set:JvmName("trackTimeSet")
    var trackTime = 0f

    @get:JvmName("trackDurationValue")
    @set:JvmName("trackDurationSet")
    var trackDuration = animation.duration
    private var listener: ((SpineAnimationState, Int, SpineTrackEntry, String) -> Unit)? = null
    private var mixDuration = 0f
    var timeScale = 1f
    private var completed = false
    private val completeCallbacks = ArrayList<() -> Unit>()
    private var alpha = 1f
    @get:JvmName("animationNameOrNull")
    val animationName: String? get() = animation.name

    fun getAnimationName(): String = animation.name
    fun isLoop() = loop
    fun setAlpha(value: Float) { alpha = value }

    /**
     * Holds the entry where it stands.
     */
    fun stop() { timeScale = 0f }
    fun setLoop(value: Boolean) { loop = value }
    fun getTrackTime() = trackTime
    fun setTrackTime(value: Float) { trackTime = value }
    fun getTrackDuration() = trackDuration
    fun setTrackDuration(value: Float) { trackDuration = value }
    fun getMixDuration() = mixDuration
    fun setMixDuration(value: Float) { mixDuration = value }

    /**
     * Spine's rule: an entry is complete once its track time has reached its duration (for a loop: its first cycle).
     */
    fun isComplete() = trackTime >= trackDuration

    /**
     * Hears the entry's events (type 5) by name.
     */
    fun setListener(value: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit) {
        listener = value
    }

    fun removeListener() {
        listener = null
        completeCallbacks.clear()
    }

    internal fun fireEvents(state: SpineAnimationState, from: Float, to: Float) {
        val listener = listener ?: return
        // Events are matched against unwrapped track time, so a looping entry fires them in its
        // first cycle only, unlike Spine, which fires them every cycle.
        animation.events.filter { it.first > from && it.first <= to }.forEach { listener(state, EVENT, this, it.second) }
    }

    fun runOnComplete(callback: () -> Unit) {
        completeCallbacks.add(callback)
    }

    companion object {
        const val EVENT = 5
    }

    /**
     * The animation's time within its cycle.
     */
    fun animationTime(): Float = if (loop && trackDuration > 0f) trackTime % trackDuration else trackTime.coerceAtMost(trackDuration)

    internal fun advance(delta: Float) {
        trackTime += delta * timeScale
        if (!completed && isComplete()) {
            completed = true
            ArrayList(completeCallbacks).forEach { it() }
        }
    }
}

class SpineAnimationState(val data: SpineData) {
    /**
     * Only tracks 0 to 3 exist; a higher index throws in every method here, unlike Spine, which
     * grows its track list and gives null from getCurrent.
     */
    private val current = arrayOfNulls<SpineTrackEntry>(TRACK_COUNT)
    private val queued = Array(TRACK_COUNT) { ArrayList<SpineTrackEntry>() }
    private val fadeOut = FloatArray(TRACK_COUNT) { -1f }

    fun hasAnimation(name: String) = data.animations.containsKey(name)

    fun getCurrent(track: Int): SpineTrackEntry? = current[track]

    fun tracks(): Array<SpineTrackEntry?> = current

    private fun entry(track: Int, name: String, loop: Boolean) =
        SpineTrackEntry(data.animations[name] ?: throw IllegalArgumentException("No animation \"$name\" in ${data.name}"), loop, track)

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        queued[track].clear()
        fadeOut[track] = -1f
        // The new entry replaces the old at once, with no mix from it, unlike Spine, which mixes
        // from the previous entry over the mix duration.
        return entry(track, name, loop).also { current[track] = it }
    }

    /**
     * Queues the animation after the track's last one; it starts when that one completes (at once on an empty track).
     */
    fun addAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        if (current[track] == null) return setAnimation(track, name, loop)
        return entry(track, name, loop).also { queued[track].add(it) }
    }

    fun clearTracks() = (0 until TRACK_COUNT).forEach { clearTrack(it) }

    fun setEmptyAnimations(mix: Float) = (0 until TRACK_COUNT).forEach { setEmptyAnimation(it, mix) }

    fun clearTrack(track: Int) {
        current[track] = null
        queued[track].clear()
        fadeOut[track] = -1f
    }

    /**
     * Fades the track out over the mix time, after which it is empty.
     */
    fun setEmptyAnimation(track: Int, mix: Float) {
        queued[track].clear()
        if (current[track] != null) fadeOut[track] = mix
    }

    fun update(delta: Float) {
        for (track in 0 until TRACK_COUNT) {
            val entry = current[track] ?: continue
            if (fadeOut[track] >= 0f) {
                fadeOut[track] -= delta
                if (fadeOut[track] <= 0f) clearTrack(track)
                continue
            }
            val before = entry.getTrackTime()
            entry.advance(delta)
            entry.fireEvents(this, before, entry.getTrackTime())
            // a listener may have set the track anew
            if (current[track] === entry && entry.isComplete() && queued[track].isNotEmpty()) {
                val next = queued[track].removeAt(0)
                current[track] = next
                // the time of this frame past the end goes on in the next entry
                next.advance((entry.getTrackTime() - entry.getTrackDuration()).coerceIn(0f, delta * entry.timeScale))
                next.fireEvents(this, -1f, next.getTrackTime())
            }
        }
    }

    companion object {
        const val TRACK_COUNT = 4
    }
}

class SpineObject(val data: SpineData) {
    @get:JvmName("skeleton")
    val skeleton = Skeleton(data)
    @get:JvmName("state")
    val state = SpineAnimationState(data)
    val stateData = SpineStateData(data)
    val onPreUpdate = Signal<SpineObject>()
    val onPostUpdate = Signal<SpineObject>()
    @set:JvmName("playingSet")
    var isPlaying = true

    fun setPlaying(value: Boolean) {
        isPlaying = value
    }
    var alpha = 1f
    @set:JvmName("defaultMixSet")
    var defaultMix = 0.2f

    fun setDefaultMix(value: Float) {
        defaultMix = value
    }
    @set:JvmName("useCulling")
    var isUseCulling = true
    private var actor: fl.SpineActor? = null
    val slotColors = HashMap<String, Any>()
    private val attachmentColors = HashMap<String, Int>()

    /**
     * The attachment each slot shows, "" for none.
     */
    private val attachments = HashMap<String, String>()
    private var colorTransform: FloatArray? = null
    private var requested: FloatArray? = null

    /**
     * The actor that holds the skeleton.
     */
    val parent get() = actor

    fun setAttachmentColor(attachment: String, color: Int) {
        attachmentColors[attachment] = color
    }

    fun setAttachment(slot: String, attachment: String) {
        attachments[slot] = attachment
    }

    /**
     * The colour transform of the whole skeleton (four multipliers, four offsets), a new one if it has none.
     */
    fun requestColorTransform() = (colorTransform?.copyOf() ?: floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)).also { requested = it }

    /**
     * Gives the skeleton the transform last requested.
     */
    fun applyColorTransform() {
        colorTransform = requested
    }

    fun setColorTransform(transform: FloatArray?) {
        colorTransform = transform
    }

    fun getColorTransform() = colorTransform

    /**
     * The actor that draws this skeleton.
     */
    fun getActor() = actor
    fun setActor(value: fl.SpineActor?) {
        actor = value
    }

    fun setUseCulling(value: Boolean) {
        isUseCulling = value
    }

    fun setSlotColorTransform(slot: String, transform: Any) {
        slotColors[slot] = transform
    }

    fun hasAnimation(name: String) = state.hasAnimation(name)

    fun setAnimation(track: Int, name: String, loop: Boolean, add: Boolean = false): SpineTrackEntry =
        if (add) state.addAnimation(track, name, loop) else state.setAnimation(track, name, loop)

    /**
     * Plays the animation once on track 0 at that time scale, where the skeleton has it.
     */
    fun playAnimation(name: String, timeScale: Float): SpineTrackEntry? =
        if (!hasAnimation(name)) null else state.setAnimation(0, name, false).also { it.timeScale = timeScale }

    /**
     * Queues the animation on track 0 after the current one.
     */
    fun play(name: String, timeScale: Float, loop: Boolean): SpineTrackEntry? =
        if (!hasAnimation(name)) null else state.addAnimation(0, name, loop).also { it.timeScale = timeScale }

    fun getState() = state
    fun getSkeleton() = skeleton

    /**
     * Where the bone stands at that time of the animation on track 0.
     */
    fun getBonePosition(boneName: String, time: Float): Vec2 {
        val bone = Bone(boneName, data.bones[boneName] ?: throw IllegalArgumentException("No bone \"$boneName\" in ${data.name}"))
        bone.pose(state.getCurrent(0)?.animation, time, null)
        return Vec2(bone.x, bone.y)
    }

    fun setBonePosition(boneName: String, position: Vec2) {
        val bone = skeleton.findBone(boneName) ?: return
        bone.x = position.x
        bone.y = position.y
    }

    /**
     * Advances the tracks and poses the bones, between the pre- and post-update signals.
     */
    fun update(delta: Float) {
        onPreUpdate.dispatch(this)
        if (isPlaying) state.update(delta)
        val root = skeleton.findBone("root")
        val entry = state.getCurrent(0)
        skeleton.bones.forEach { if (it !== root) it.pose(entry?.animation, entry?.animationTime() ?: 0f, root) }
        root?.pose(null, 0f, null)
        onPostUpdate.dispatch(this)
    }
}
