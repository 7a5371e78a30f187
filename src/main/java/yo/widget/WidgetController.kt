package yo.widget

import weather.CurrentWeather

/**
 * A home-screen widget placed by the user: its id and the weather it shows.
 */
abstract class WidgetController(val widgetId: Int) {
    class WeatherState(private val weather: CurrentWeather) {
        class Moment(val conditionType: Int)

        /**
         * Condition 3 stands for no weather yet.
         */
        fun current(): Moment = Moment(if (weather.json == null) 3 else 0)
    }

    val weatherState = WeatherState(CurrentWeather())
}
