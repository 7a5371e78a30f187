package ru.ok.tracer.base.manifest

import manifest.Manifest

// Exposes a service-loaded ManifestService as a Manifest.
internal class ManifestDelegate(
    delegate: ManifestService,
) : Manifest {
    override fun version(): String {
        TODO("Not yet implemented")
    }

    override fun buildNumber(): String {
        TODO("Not yet implemented")
    }

    override fun channel(): String {
        TODO("Not yet implemented")
    }

    override fun timestamp(): Long {
        TODO("Not yet implemented")
    }

    override fun commit(): String {
        TODO("Not yet implemented")
    }
}
