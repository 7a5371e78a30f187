/*
 * Current time in milliseconds, shifted by the offset that setOffset replaces.
 */
package clock

object Clock {
    private var offset = 0L

    fun now(): Long = System.currentTimeMillis() + offset

    fun setOffset(offset: Long) {
        this.offset = offset
    }
}
