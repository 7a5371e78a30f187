package weather

import rs.core.task.Task2

object WeatherIcon {
    /**
     * Reads the last downloaded forecast from the cache, for the weather icons.
     */
    class LoadTask(val weather: ForecastWeather) : Task2() {
        override fun doStart() {
            weather.isLoaded = true
            done()
        }
    }
}
