package app.scene

import app.decor.Decoration

/**
 * The village's buildings, which its scene groups stand around.
 */
class CafeBuilding(name: String, distance: Float) : Decoration(name, distance)

/**
 * Like CafeBuilding, a Decoration with only a name and a distance.
 */
class HouseBuilding(name: String, distance: Float) : Decoration(name, distance)

class ShopBuilding(name: String, distance: Float) : Decoration(name, distance)

/**
 * A far hill of the landscape's, past the first two.
 */
class Hill(name: String, distance: Float) : Decoration(name, distance)
