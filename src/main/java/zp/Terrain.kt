/*
 * Names the two kinds of terrain: ground and road.
 */
package zp

object Terrain {
    enum class Type { GROUND, ROAD }
}
