/*
 * Builds Paylib loggers by asking the payment logger factory for a logger with the same tag and
 * wrapping the result in PaylibLoggerAdapter.
 */
package app.logging2

import com.sdkit.paylib.payliblogging.api.logging.ExternalPaylibLogger
import com.sdkit.paylib.payliblogging.api.logging.ExternalPaylibLoggerFactory
import logging.ExternalPaymentLoggerFactory

class PaylibLoggerFactoryAdapter(
    private val delegate: ExternalPaymentLoggerFactory
) : ExternalPaylibLoggerFactory {
    override fun create(tag: String): ExternalPaylibLogger =
        PaylibLoggerAdapter(delegate.create(tag))
}
