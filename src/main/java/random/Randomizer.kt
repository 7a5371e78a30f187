/*
 * Picks a uniformly random valid index; an empty array throws.
 */
package random

import kotlin.random.Random

object Randomizer {
    fun randomIndex(array: Array<*>): Int = Random.nextInt(array.size)
}
