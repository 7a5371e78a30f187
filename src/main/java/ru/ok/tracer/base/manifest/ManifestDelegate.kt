/*
 * Adapts a ManifestService to Manifest so findManifest can treat directly registered Manifests and
 * ManifestService providers alike, with each of the five methods forwarding unchanged to the
 * wrapped service.
 */
package ru.ok.tracer.base.manifest

import manifest.Manifest

// Exposes a service-loaded ManifestService as a Manifest.
internal class ManifestDelegate(
    private val delegate: ManifestService,
) : Manifest {
    override fun version(): String {
        return delegate.version()
    }

    override fun buildNumber(): String {
        return delegate.buildNumber()
    }

    override fun channel(): String {
        return delegate.channel()
    }

    override fun timestamp(): Long {
        return delegate.timestamp()
    }

    override fun commit(): String {
        return delegate.commit()
    }
}
