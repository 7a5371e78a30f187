// Stand-ins for the payment SDK's logger types (the SDK is not served).
package com.sdkit.paylib.payliblogging.api.logging

interface ExternalPaylibLogger {
    fun d(throwable: Throwable?, message: () -> String)

    fun e(throwable: Throwable?, message: () -> String)

    fun i(throwable: Throwable?, message: () -> String)

    fun v(throwable: Throwable?, message: () -> String)

    fun w(throwable: Throwable?, message: () -> String)
}

interface ExternalPaylibLoggerFactory {
    fun create(tag: String): ExternalPaylibLogger
}
