/*
 * Writes a Boolean as the text true or false.
 */
package util

object Formatter {
    fun formatBoolean(value: Boolean): String = if (value) "true" else "false"
}
