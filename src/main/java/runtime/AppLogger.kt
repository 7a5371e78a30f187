package runtime

import rs.core.log
import rs.core.severe

object AppLogger {
    fun log(message: String) = log("App", message)

    fun logWithTag(tag: String, message: String) = log(tag, message)

    fun info(tag: String, message: String) = log(tag, message)

    fun logFormat(tag: String, format: String, vararg args: Any?) = log(tag, String.format(format, *args))

    fun e(tag: String, message: String) = severe("$tag: $message")
}
