package rs.core

class RsError(val id: String, message: String) : Exception(message) {
    override fun toString(): String = "RsError($id: $message)"
}
