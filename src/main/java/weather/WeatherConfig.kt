/*
 * Holds one global enabled flag, which stays false until some code sets it.
 */
package weather

object WeatherConfig {
    var enabled = false
}
