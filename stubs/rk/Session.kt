// Stand-in for the landscape engine's session of a view, which is not rebuilt: what the view shows (the season and
// its weather, the local time, the landscape and its timestamps); the app fills it.
package rk

import java.util.Optional

class Session {
    val season = Season()
    val clock = Clock()
    var landscapeInfo = LandscapeInfo("")
}

class Season {
    var temperature: Optional<Float> = Optional.empty()
    val override = Override()
    val weather = Weather()
}

class Override {
    var temperature: Optional<Float> = Optional.empty()
}

class Weather {
    val location = WeatherLocation()
    val precipitation = Precipitation()
    var hasSnow = false
}

class WeatherLocation {
    var name = ""
}

class Precipitation {
    var raining = false

    fun isRaining() = raining
}

class Clock {
    var localTime = 0L
}

/**
 * A landscape's id and its named timestamps (ms).
 */
class LandscapeInfo(val id: String) {
    private val timestamps = HashMap<String, Long>()

    fun getTimestamp(key: String) = timestamps[key] ?: 0L

    fun setGmtTimestamp(key: String) {
        timestamps[key] = System.currentTimeMillis()
    }

    fun resetTimestamp(key: String) {
        timestamps.remove(key)
    }
}

class Config {
    var idleScriptPriority = 0
}
