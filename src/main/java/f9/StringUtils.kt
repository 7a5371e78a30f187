/*
 * Compares two possibly null strings, optionally ignoring case, where two nulls count as equal.
 */
package f9

object StringUtils {
    fun equals(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
