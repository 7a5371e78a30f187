/*
 * A toast's text, and whether it shows for the long duration.
 */
package sr

class ToastMessage(@JvmField val text: String, @JvmField val longDuration: Boolean)
