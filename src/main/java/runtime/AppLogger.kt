/*
 * Thin wrappers over the rs.core log helpers. Most of them write at debug level, info included;
 * warning and warn write at warn level; error and e write at error level under the "rs" tag, with
 * any tag folded into the message text.
 */
package runtime

import android.util.Log
import rs.core.MpLogger
import rs.core.severe

object AppLogger {
    /**
     * The timings of the widgets' views are logged.
     */
    @JvmField
    var enabled = false

    fun log(message: String) = rs.core.log("App", message)

    fun logWithTag(tag: String, message: String) = rs.core.log(tag, message)

    /**
     * With arguments, the message is a String.format pattern.
     */
    @JvmStatic
    fun log(tag: String, message: String, vararg args: Any?) =
        rs.core.log(tag, if (args.isEmpty()) message else String.format(message, *args))

    @JvmStatic
    fun info(tag: String, message: String) = rs.core.log(tag, message)

    /**
     * Unlike log, this formats even when there are no arguments, so any % in the text is read as a
     * format specifier.
     */
    fun logFormat(tag: String, format: String, vararg args: Any?) = rs.core.log(tag, String.format(format, *args))

    @JvmStatic
    fun infof(tag: String, format: String, vararg args: Any?) = logFormat(tag, format, *args)

    @JvmStatic
    fun debug(tag: String, message: String) = rs.core.log(tag, message)

    @JvmStatic
    fun warning(tag: String, message: String) = MpLogger.write(Log.WARN, tag, message)

    @JvmStatic
    fun warn(message: String) = MpLogger.write(Log.WARN, "App", message)

    @JvmStatic
    fun error(message: String) = severe(message)

    /**
     * The tag goes into the text, so ("Net", "down") logs "Net: down" under the tag rs.
     */
    fun error(tag: String, message: String) = severe("$tag: $message")

    fun e(tag: String, message: String) = severe("$tag: $message")
}
