package xp

/**
 * What a scene's actor looks at: a target (a scene's partner), or about at random.
 */
class SpotTargeting {
    enum class Target { TARGET, RANDOM }

    var target = Target.RANDOM
        private set
    var targetSource: Any? = null
        private set
    val isActive get() = target == Target.TARGET

    /**
     * Sets both together; leaving out source resets the previous one to null.
     */
    fun setTarget(value: Target, source: Any? = null) {
        target = value
        targetSource = source
    }
}
