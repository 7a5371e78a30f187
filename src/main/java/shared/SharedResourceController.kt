package shared

import weather.CurrentWeather
import weather.ForecastWeather

/**
 * Holds the weather that the app's background parts share (the ongoing notification), while they run.
 */
class SharedResourceController {
    var running = false
        private set
    private val modelHolder = ModelHolder()

    fun getModelHolder(): ModelHolder = modelHolder

    fun start() {
        running = true
        update()
    }

    fun stop() {
        running = false
    }

    /**
     * The notification shows the weather as it is held.
     */
    fun update() {
    }

    class ModelHolder {
        private val model = Model()

        fun getModel(): Model = model
    }

    class Model {
        val weather = Weather()
    }

    class Weather {
        val current = CurrentWeather()
        val forecast = ForecastWeather()
    }
}
