package na

import kotlin.random.Random

/**
 * A random sequence of its own, from a seed.
 */
class RandomGenerator(seed: Int) {
    /**
     * The same seed gives the same sequence.
     */
    private val random = Random(seed)

    fun nextInt(until: Int) = random.nextInt(until)
}
