/*
 * Gathers every LiteManifest and every wrapped LiteManifestService found by ServiceLoader into one
 * set.
 */
package ru.ok.tracer.base.manifest

import manifest.LiteManifest
import java.util.ServiceLoader

/**
 * The wrappers do not override equals, so each wrapped service adds its own entry, and none
 * registered gives an empty set.
 */
internal fun loadLiteManifests(): Set<LiteManifest> = buildSet {
    for (manifest in ServiceLoader.load(LiteManifest::class.java)) {
        add(manifest)
    }

    for (delegate in ServiceLoader.load(LiteManifestService::class.java)) {
        add(LiteManifestDelegate(delegate))
    }
}
