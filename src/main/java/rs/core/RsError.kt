/*
 * An exception with an id; the constructor that takes a cause keeps the cause's message as details
 * and chains the cause.
 */
package rs.core

class RsError(val id: String, message: String, val details: String? = null) : Exception(message) {
    constructor(id: String, cause: Throwable, message: String) : this(id, message, cause.message) {
        initCause(cause)
    }

    /**
     * The text to show the user.
     */
    val userMessage: String?
        get() = message

    override fun toString(): String = "RsError($id: $message)"
}
