/*
 * Passes each of the five Paylib log levels to an ExternalPaymentLogger with the same throwable
 * and message lambda. The adapter never calls the lambda itself, so the message text is built only
 * if the delegate asks for it.
 */
package app.logging2

import com.sdkit.paylib.payliblogging.api.logging.ExternalPaylibLogger
import logging.ExternalPaymentLogger

class PaylibLoggerAdapter(
    private val delegate: ExternalPaymentLogger
) : ExternalPaylibLogger {
    override fun d(throwable: Throwable?, message: () -> String) {
        delegate.d(throwable, message)
    }

    override fun e(throwable: Throwable?, message: () -> String) {
        delegate.e(throwable, message)
    }

    override fun i(throwable: Throwable?, message: () -> String) {
        delegate.i(throwable,message)
    }

    override fun v(throwable: Throwable?, message: () -> String) {
        delegate.v(throwable, message)
    }

    override fun w(throwable: Throwable?, message: () -> String) {
        delegate.w(throwable, message)
    }

}
