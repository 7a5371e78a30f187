/*
 * Declares a log sink interface and a default singleton implementing it.
 */
package app.logging

interface LogSink

object DefaultLogSink : LogSink
