package fl

import rc.Vec2
import rc.Vec3
import kotlin.math.exp

/**
 * Moves an actor by its velocity (world x, height, depth per second). With inertia the velocity reaches the one asked
 * for gradually, at the brake rate; without, at once. A rate of 1 (the speed scale's) steers at the brake rate.
 */
class MotionController(private val actor: SpineActor) {
    enum class InertiaMode { INERTIA, NO_INERTIA }

    private var inertiaMode = InertiaMode.INERTIA
    /**
     * Renamed for the JVM so the getter does not clash with getVelocity.
     */
    @get:JvmName("velocityValue")
    val velocity = Vec3()
    private var speedScale = 1f
    private var damping = 0f
    private var enabled = true

    fun setMode(mode: SpineActor.Mode) {
        // Any mode other than INERTIA turns inertia off.
        inertiaMode = if (mode == SpineActor.Mode.INERTIA) InertiaMode.INERTIA else InertiaMode.NO_INERTIA
    }

    /**
     * How much of its velocity the actor loses a second, with inertia.
     */
    fun setDamping(value: Float) {
        damping = value
    }

    /**
     * A disabled motion moves nothing.
     */
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun getInertiaMode() = inertiaMode
    fun setInertiaMode(mode: InertiaMode) {
        inertiaMode = mode
    }

    /**
     * NO_INERTIA turns inertia off.
     */
    fun addFlag(flag: SpineActor.MovementFlag) {
        // No flag turns inertia back on; only setMode or setInertiaMode do that.
        if (flag == SpineActor.MovementFlag.NO_INERTIA) inertiaMode = InertiaMode.NO_INERTIA
    }

    fun getVelocity() = velocity
    fun velocity() = velocity
    fun getSpeedScale() = speedScale
    fun setSpeedScale(scale: Float) {
        speedScale = scale
    }

    fun rate() = speedScale
    fun acceleration() = rate()

    private fun steer(target: Vec2, rate: Float, delta: Float) {
        // k is the share of the gap closed this frame. For example, rate 1, BRAKE_RATE 6 and delta
        // 0.1 s give k = 1 - e^-0.6 ≈ 0.45.
        val k = 1f - exp(-rate * SpineActor.BRAKE_RATE * delta)
        velocity.data[0] += (target.x - velocity.data[0]) * k
        // Only x and depth are steered; height (index 1) keeps its value.
        velocity.data[2] += (target.y - velocity.data[2]) * k
    }

    /**
     * Asks for the velocity (x, depth) times the scale.
     */
    fun applyVelocity(target: Vec2, scale: Float, delta: Float) {
        if (inertiaMode == InertiaMode.NO_INERTIA) {
            // Height is left untouched here too.
            velocity.data[0] = target.x * scale
            velocity.data[2] = target.y * scale
        } else {
            // The target is scaled, not the rate, so this always steers at rate 1.
            steer(target.mul(scale), 1f, delta)
        }
    }

    /**
     * Brings the velocity toward the target at that rate, and moves the actor by it.
     */
    fun approach(target: Vec2, rate: Float, delta: Float) {
        steer(target, rate, delta)
        update(delta)
    }

    fun accelerate(target: Vec2, rate: Float, delta: Float) = approach(target, rate, delta)

    fun update(delta: Float) {
        // A disabled controller neither damps nor moves the actor. The steering in approach still
        // changes the velocity.
        if (!enabled) return
        // Damps every axis, height included. For example, damping 1 over 0.5 s keeps e^-0.5 ≈ 61%.
        if (inertiaMode == InertiaMode.INERTIA && damping > 0f) velocity.data.forEachIndexed { i, v -> velocity.data[i] = v * exp(-damping * delta) }
        actor.setWorldPosition(Vec3(actor.worldX + velocity.data[0] * delta, actor.worldY + velocity.data[1] * delta,
            actor.worldZ + velocity.data[2] * delta))
    }
}
