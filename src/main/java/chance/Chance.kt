package chance

import kotlin.random.Random

/**
 * Odds of one in (n + 1).
 */
class Chance(private val n: Int) {
    /**
     * n = 3 gives 1 in 4, and n = 0 is always true. A negative n throws, because the bound must be
     * positive.
     */
    fun roll() = Random.nextInt(n + 1) == 0
}
