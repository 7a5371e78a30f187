package platform

/**
 * seed() keeps the low 32 bits of the two clocks xored.
 */
object Platform {
    /**
     * A seed for a random sequence of its own.
     */
    fun seed() = (System.nanoTime() xor System.currentTimeMillis()).toInt()
    fun randomSeed() = seed()
}
