package rs.core

class RsError(val id: String, message: String, val details: String? = null) : Exception(message) {
    override fun toString(): String = "RsError($id: $message)"
}
