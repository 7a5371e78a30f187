/*
 * A callback interface for a stream's values, its error and its completion.
 */
package observers

interface Observer {
    fun onNext(value: Any?)

    fun onError(error: Throwable)

    fun onComplete()
}
