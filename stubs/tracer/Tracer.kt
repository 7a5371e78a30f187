// Stand-in for the OK Tracer SDK's core (the SDK is not served). At its start it reads the app's tracer manifest and
// its configuration, as the SDK does; it sends nothing.
package tracer

import android.content.Context
import android.util.Log
import ru.ok.tracer.base.manifest.loadLiteManifests
import ru.ok.tracer.base.manifest.requireManifest

object Tracer {
    fun initialize(context: Context) {
        val manifest = requireManifest()
        val config = TracerConfig.getInstance()
        Log.i("Tracer", "Tracer initialized: ${context.packageName} ${manifest.version()} (${manifest.buildNumber()}, " +
            "${manifest.channel()}), lite manifests: ${loadLiteManifests().size}, upload enabled: ${config.enabled}")
    }
}
