package yo.host

import ru.ok.tracer.base.manifest.ManifestService

/**
 * The build's manifest for the tracer, which finds it through ServiceLoader (META-INF/services).
 */
class TracerManifest : ManifestService {
    /**
     * Constant values that are the same for every build, so the tracer gets no per-build data.
     */
    override fun version(): String = "1.0"

    override fun buildNumber(): String = "1"

    override fun channel(): String = "release"

    override fun timestamp(): Long = 0L

    override fun commit(): String = ""
}
