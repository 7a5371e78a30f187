package weather

import rs.core.task.Task2

object WeatherLoad {
    /**
     * Reads the last downloaded current weather from the cache.
     */
    class LoadTask(val weather: CurrentWeather) : Task2() {
        override fun doStart() {
            weather.isLoaded = true
            done()
        }
    }
}
