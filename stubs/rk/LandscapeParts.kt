// Stand-in for the landscape renderer's parts that the village's shots set (the trees' band, the house's garland and
// fireplace, the falling leaves), which are not rebuilt: each keeps what it is set to; nothing is drawn.
package rk

class TreePart {
    private var minX = 0f
    private var maxX = 0f

    fun setMinX(value: Float) {
        minX = value
    }

    fun setMaxX(value: Float) {
        maxX = value
    }
}

class BulbLight {
    /**
     * A manual light is switched by hand, not by the time of day.
     */
    var isManual = false
    var isOn = false
        private set

    fun setOn(value: Boolean) {
        isOn = value
    }
}

class Bulb {
    val light = BulbLight()
}

class Garland(count: Int) {
    private val bulbs = List(count) { Bulb() }

    fun getBulbs() = bulbs
}

class Fireplace {
    private var intensity = 0f

    fun setIntensity(value: Float) {
        intensity = value
    }
}

class Leaves {
    var isFalling = false
        private set
    private var density = 0f
    private var range = 0f
    private var speed = 0f

    fun setFalling(value: Boolean) {
        isFalling = value
    }

    fun setDensity(value: Float) {
        density = value
    }

    fun setRange(value: Float) {
        range = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }
}

class WeatherPart {
    class TreesPart {
        private val leaves = Leaves()

        fun getLeaves() = leaves
    }

    private val treesPart = TreesPart()

    fun getTreesPart() = treesPart
}
