/*
 * Finds the single Manifest through ServiceLoader, from either a Manifest or a
 * ManifestDelegate-wrapped ManifestService.
 */
package ru.ok.tracer.base.manifest

import manifest.Manifest
import java.util.ServiceLoader

internal fun findManifest(): Manifest? {
    val set = buildSet {
        for (manifest in ServiceLoader.load(Manifest::class.java)) {
            add(manifest)
        }

        for (delegate in ServiceLoader.load(ManifestService::class.java)) {
            add(ManifestDelegate(delegate))
        }
    }

    // One provider of either kind is allowed: one Manifest plus one ManifestService gives size 2
    // and throws IllegalStateException.
    return when (set.size) {
        0 -> null
        1 -> set.single()
        else -> error("More then one TracerManifest found")
    }
}

internal fun requireManifest(): Manifest {
    // Throws IllegalStateException when no provider exists.
    return checkNotNull(findManifest()) { "Could not find TracerManifest" }
}
