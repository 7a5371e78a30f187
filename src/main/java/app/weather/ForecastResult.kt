/*
 * Holds a forecast's weather, which wraps a single optional value.
 */
package app.weather

import app.data.OptionalValue

class ForecastResult(val weather: Weather) {
    class Weather(@JvmField val value: OptionalValue)
}
