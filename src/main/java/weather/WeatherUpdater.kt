package weather

/**
 * Reloads the weather of the selected location.
 */
class WeatherUpdater {
    val current = CurrentWeather()

    fun update() {
        WeatherLoad.LoadTask(current).start()
    }
}
