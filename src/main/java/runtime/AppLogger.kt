package runtime

import android.util.Log
import rs.core.MpLogger
import rs.core.log
import rs.core.severe

object AppLogger {
    fun log(message: String) = log("App", message)

    fun logWithTag(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun info(tag: String, message: String) = log(tag, message)

    fun logFormat(tag: String, format: String, vararg args: Any?) = log(tag, String.format(format, *args))

    @JvmStatic
    fun warn(message: String) = MpLogger.write(Log.WARN, "App", message)

    @JvmStatic
    fun error(message: String) = severe(message)

    fun e(tag: String, message: String) = severe("$tag: $message")
}
