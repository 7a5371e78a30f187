package ids

import java.security.MessageDigest

/**
 * Turns an id into one that can't be traced back: its SHA-256, in hex.
 */
class IdHasher {
    /**
     * Hashes the UTF-8 bytes; the result is 64 lowercase hex digits, two per byte.
     */
    fun hash(id: String): String = MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        val instance = IdHasher()
    }
}
