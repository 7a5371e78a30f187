package app.scene

import app.decor.Decoration

/**
 * The village's buildings, which its scene groups stand around.
 */
class CafeBuilding(name: String, distance: Float) : Decoration(name, distance)

class HouseBuilding(name: String, distance: Float) : Decoration(name, distance)

class ShopBuilding(name: String, distance: Float) : Decoration(name, distance)

/**
 * A fixed piece of scenery, such as a house of the first line or a far hill.
 */
class CommentEditFragment(name: String, distance: Float) : Decoration(name, distance)
