package util

import java.security.MessageDigest

/** MD5 hex digest of a string, used for request ids. */
object HashUtil {
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
