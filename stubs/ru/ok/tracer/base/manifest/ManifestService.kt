// Stand-in for the OK Tracer SDK's manifest services, which the app's build provides through ServiceLoader (the SDK
// is not served).
package ru.ok.tracer.base.manifest

interface LiteManifestService {
    fun version(): String

    fun buildNumber(): String

    fun channel(): String
}

interface ManifestService : LiteManifestService {
    fun timestamp(): Long

    fun commit(): String
}
