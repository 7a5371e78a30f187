/*
 * Holds only a debug flag for the alarm code, settable at run time.
 */
package yo.alarm.lib

object AlarmService {
    var debug = false
}
