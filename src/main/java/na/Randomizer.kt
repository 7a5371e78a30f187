/*
 * Picks a random array element, or null for an empty array.
 */
package na

import kotlin.random.Random

object Randomizer {
    var random: Random = Random.Default

    fun <T> randomItem(items: Array<T>): T? = if (items.isEmpty()) null else items[random.nextInt(items.size)]
}
