package weather

import app.services.Host
import yo.lib.mp.model.YoModel

/**
 * Reloads the weather of the selected location, and has the widgets and the ongoing notification show it.
 */
class WeatherUpdater {
    val current = CurrentWeather()

    fun update() {
        // The reload runs before the task, so the task finds the fresh answer in the cache.
        YoModel.locationManager.findSelectedLocationId()?.let { WeatherLoad.reload(it, "current") }
        WeatherLoad.LoadTask(current).start()
        Host.background.update()
        Host.sharedResourceController?.update()
    }
}
