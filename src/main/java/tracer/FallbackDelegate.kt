/*
 * Read-only property delegate for TracerSettings that returns the provider's value, or a fixed
 * fallback when the provider is null or its get throws.
 */
package tracer

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import provider.ValueProvider

class FallbackDelegate<T>(
    private val source: ValueProvider<out T>?,
    private val fallback: T
): ReadOnlyProperty<TracerSettings, T> {
    override fun getValue(thisRef: TracerSettings, property: KProperty<*>): T {
        val src = source ?: return fallback
       // The provider is queried on every read with no caching; only Exception is caught, so
       // Errors still propagate.
       return try { src.get() } catch (ex: Exception) {
            fallback
        }
    }
}
