// Stand-in for the OK Tracer SDK's lazy value source (the SDK is not served).
package provider

fun interface ValueProvider<T> {
    fun get(): T
}
