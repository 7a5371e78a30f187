/*
 * Named tracer feature whose toString prefixes the name, so a feature named x prints as
 * TracerFeature::x.
 */
package tracer

class TracerFeature(
    private val name: String,
) {
    @JvmName("getName")
    fun getName(): String {
        return name
    }

    override fun toString(): String {
        return "TracerFeature::$name"
    }
}
