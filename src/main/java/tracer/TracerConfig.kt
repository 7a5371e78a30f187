/*
 * Tracer settings assembled from a Builder. apiUrl and overrideAppToken read their providers
 * through FallbackDelegate on each access, while the other values are fixed at construction, with
 * defaults for unset builder fields. getInstance returns the registered config, or a freshly built
 * default.
 */
package tracer

import provider.ValueProvider

class TracerConfig private constructor(builder: Builder) :
    TracerSettings {

    /**
     * With no provider, or when the provider throws, reads return this default URL.
     */
    val apiUrl: String? by FallbackDelegate(builder.getApiUrlSource(), "https://api-hprof.example")

    val overrideAppToken: String? by FallbackDelegate(builder.getOverrideAppTokenSource(), null)

    /**
     * Unset builder fields become defaults here: disabled, 15 seconds timeout and -1 retries.
     */
    val enabled: Boolean = builder.getEnabled() ?: false
    val timeoutSeconds: Int = builder.getTimeoutSeconds() ?: 15
    /**
     * toMap copies the builder's map, so later changes to the builder don't reach this config.
     */
    val headers: Map<String, String>  = builder.getHeaders().toMap() // read-only copy
    val retryCount: Int = builder.getRetryCount() ?: -1

    companion object {
        fun getInstance(): TracerConfig {
            // as? yields null when the entry is absent or not a TracerConfig, so a new default
            // config is built on each such call.
            return ConfigRegistry.Holder.getConfigs().get(ConfigKeys.tracerConfig()) as? TracerConfig ?: Builder().build()
        }
    }

    class Builder {
        private var apiUrl: ValueProvider<String>? = null
        private var overrideAppToken: ValueProvider<String>? = null
        private var enabled: Boolean? = null
        private val headers: MutableMap<String, String> = mutableMapOf()
        private var timeoutSeconds: Int? = null
        private var retryCount: Int? = null

        fun build(): TracerConfig {
            return TracerConfig(this)
        }

        fun getApiUrlSource(): ValueProvider<String>? = apiUrl
        fun getEnabled(): Boolean? = enabled
        fun getHeaders(): Map<String, String> = headers
        fun getTimeoutSeconds(): Int? = timeoutSeconds
        fun getOverrideAppTokenSource(): ValueProvider<String>? = overrideAppToken

        fun getRetryCount(): Int? = retryCount
    }
}
