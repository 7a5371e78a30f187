/*
 * Whether something is loading and whether it failed; the organizer reports loading, then done.
 */
package sr

class LoadStatus(private val loading: Boolean, private val error: Boolean) {
    fun isLoading(): Boolean = loading

    fun isError(): Boolean = error
}
