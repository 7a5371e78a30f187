/*
 * Adapts each service-loaded LiteManifestService to LiteManifest so loadLiteManifests can hold
 * both kinds in one set; every call forwards unchanged to the wrapped service.
 */
package ru.ok.tracer.base.manifest

import manifest.LiteManifest

// Exposes a service-loaded LiteManifestService as a LiteManifest.
internal class LiteManifestDelegate(
    private val delegate: LiteManifestService,
) : LiteManifest {
    override fun version(): String {
        return delegate.version()
    }

    override fun buildNumber(): String {
        return delegate.buildNumber()
    }

    override fun channel(): String {
        return delegate.channel()
    }
}
