/*
 * An option offered in an alert dialog, given by id and shown title.
 */
package sr

class AlertOption(@JvmField val id: Int, @JvmField val title: String)
