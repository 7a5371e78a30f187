// Stand-in for the OK Tracer SDK's registry of feature configurations (the SDK is not served). Nothing registers one
// here, so each feature reads its defaults.
package tracer

object ConfigRegistry {
    object Holder {
        private val configs = HashMap<String, TracerSettings>()

        fun getConfigs(): Map<String, TracerSettings> = configs
    }
}

object ConfigKeys {
    fun tracerConfig(): String = "tracer"
}
