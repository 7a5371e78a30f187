package weather

import rs.core.task.Task2
import yo.lib.mp.model.YoModel

object WeatherIcon {
    /**
     * Reads the last downloaded forecast from the cache, for the weather icons.
     */
    class LoadTask(val weather: ForecastWeather) : Task2() {
        override fun doStart() {
            val id = weather.locationId ?: YoModel.locationManager.findSelectedLocationId()
            // Without a location id the json stays null. The task still marks the weather as
            // loaded and finishes.
            weather.json = id?.let { WeatherLoad.load(it, "forecast") }
            weather.isLoaded = true
            done()
        }
    }
}
