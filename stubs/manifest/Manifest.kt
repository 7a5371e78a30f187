// Stand-in for the OK Tracer SDK's build manifest types (the SDK is not served).
package manifest

interface LiteManifest {
    fun version(): String

    fun buildNumber(): String

    fun channel(): String
}

interface Manifest : LiteManifest {
    fun timestamp(): Long

    fun commit(): String
}
