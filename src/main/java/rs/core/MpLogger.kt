/*
 * Sends each message to the platform log and, while logToString is on, also appends a "tag:
 * message" line to an in-memory buffer; the top-level helpers fix the priority and default the tag
 * to "rs".
 */
package rs.core

import android.util.Log

object MpLogger {
    var logToString = false
    val text = StringBuilder()

    fun write(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
        if (logToString) text.append(tag).append(": ").append(message).append('\n')
    }
}

fun log(message: String) = MpLogger.write(Log.DEBUG, "rs", message)

fun log(tag: String, message: String) = MpLogger.write(Log.DEBUG, tag, message)

fun p(message: String) = MpLogger.write(Log.INFO, "rs", message)

fun p(tag: String, message: String) = MpLogger.write(Log.INFO, tag, message)

fun severe(message: String) = MpLogger.write(Log.ERROR, "rs", message)

fun severe(e: Throwable) = MpLogger.write(Log.ERROR, "rs", Log.getStackTraceString(e))
