package rc

import kotlin.math.sqrt
import kotlin.random.Random

/**
 * A 2D vector (a world x and z, or a screen point). The arithmetic that returns a vector returns a new one, except
 * scale and multiply, which change this one.
 */
class Vec2(x: Float, y: Float) {
    /**
     * Every array getter returns this same array, so writing to it moves the vector.
     */
    @JvmField
    val data = floatArrayOf(x, y)

    /**
     * Renamed on the JVM because getCoords() below already takes the getter's default name.
     */
    @get:JvmName("coordsValue")
    val coords get() = data
    @get:JvmName("valuesValue")
    val values get() = data
    val x get() = data[0]
    val y get() = data[1]

    constructor() : this(0f, 0f)
    constructor(value: Float) : this(value, value)
    constructor(other: Vec2) : this(other.x, other.y)
    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

    fun getData() = data
    fun getCoords() = data
    fun coords() = data
    fun components() = data
    fun values() = data

    fun add(other: Vec2) = Vec2(x + other.x, y + other.y)
    fun sub(other: Vec2) = Vec2(x - other.x, y - other.y)
    fun minus(other: Vec2) = sub(other)
    fun offset(other: Vec2) = add(other)
    fun shift(dx: Float) = Vec2(x + dx, y)
    fun plus(other: Vec2) = add(other)
    fun times(value: Float) = mul(value)
    fun mul(value: Float) = Vec2(x * value, y * value)
    fun div(value: Float) = Vec2(x / value, y / value)
    fun length() = sqrt(x * x + y * y)
    /**
     * A length under 1e-6 gives a zero vector instead of dividing by almost nothing.
     */
    fun normalize(): Vec2 = length().let { if (it < 1e-6f) Vec2() else div(it) }
    fun copy() = Vec2(x, y)

    /**
     * Changes this vector and returns it; call copy() first to keep the original.
     */
    fun scale(value: Float): Vec2 {
        data[0] *= value
        data[1] *= value
        return this
    }

    fun multiply(other: Vec2): Vec2 {
        data[0] *= other.x
        data[1] *= other.y
        return this
    }

    override fun toString() = "($x, $y)"

    /**
     * random(2f) puts each coordinate from -2 up to, but not including, 2.
     */
    companion object {
        /**
         * A point of the square of that half side around zero.
         */
        fun random(range: Float) = Vec2((Random.nextFloat() * 2 - 1) * range, (Random.nextFloat() * 2 - 1) * range)
    }
}

/**
 * A 3D vector (a world x, height y and depth z, or a velocity).
 */
class Vec3(x: Float, y: Float, z: Float) {
    /**
     * Holds x, y, z in that order; values and the getters return this array itself.
     */
    @JvmField
    val data = floatArrayOf(x, y, z)

    constructor() : this(0f, 0f, 0f)

    val values get() = data
    fun getData() = data
    fun getCoords() = data
    fun components() = data

    override fun toString() = "(${data[0]}, ${data[1]}, ${data[2]})"
}
