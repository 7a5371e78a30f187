/*
 * Holds a single process-wide mutable flag, true until something clears it.
 */
package alerts

object NotificationNotifier {
    var enabled = true
}
