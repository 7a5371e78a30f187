package app.grandpa

import app.decor.Decoration

/**
 * The distances of the village's hills, from the nearest.
 */
val hillDistances = listOf(600f, 900f, 1300f, 1800f)

/**
 * Each hill is a decoration with its own skin name, placed at the distance given.
 */
class FirstHill(distance: Float) : Decoration("hill1", distance)

class SecondHill(distance: Float) : Decoration("hill2", distance)
