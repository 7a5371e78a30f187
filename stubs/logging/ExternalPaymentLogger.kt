// Stand-ins for the payment SDK's own logger types (the SDK is not served).
package logging

interface ExternalPaymentLogger {
    fun d(throwable: Throwable?, message: () -> String)

    fun e(throwable: Throwable?, message: () -> String)

    fun i(throwable: Throwable?, message: () -> String)

    fun v(throwable: Throwable?, message: () -> String)

    fun w(throwable: Throwable?, message: () -> String)
}

interface ExternalPaymentLoggerFactory {
    fun create(tag: String): ExternalPaymentLogger
}
