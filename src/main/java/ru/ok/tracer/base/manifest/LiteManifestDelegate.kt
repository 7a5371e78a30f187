package ru.ok.tracer.base.manifest

import manifest.LiteManifest

// Exposes a service-loaded LiteManifestService as a LiteManifest.
internal class LiteManifestDelegate(
    delegate: LiteManifestService,
) : LiteManifest {
    override fun version(): String {
        TODO("Not yet implemented")
    }

    override fun buildNumber(): String {
        TODO("Not yet implemented")
    }

    override fun channel(): String {
        TODO("Not yet implemented")

    }
}
