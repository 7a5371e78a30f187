package yo.alarm.lib

object AlarmStateManager {
    /**
     * A debug switch that stays off until something sets it.
     */
    var debug = false

    /**
     * Told of every alarm state change: category, action and label.
     */
    var eventListener: ((String, String, String) -> Unit)? = null
}
