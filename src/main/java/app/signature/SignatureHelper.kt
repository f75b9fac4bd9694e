/*
 * Reads the app's signing signatures from the package manager and returns the SHA-1 digest of each
 * one as Base64 text, joined by colons. If the package is not found or the digest algorithm is
 * unavailable, it returns an empty string.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHelper {

    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        try {
            val manager = ctx.packageManager
            val info = manager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
            val signs = info.signatures
            val buffer = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")

            signs.forEach { sign ->
                digest.update(sign.toByteArray())
                // Base64.DEFAULT adds a line break after the encoded text, so each entry ends with
                // a newline before its colon.
                buffer.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                buffer.append(":")
            }

            if (buffer.isNotEmpty()) {
                // Drops the trailing colon, so two signatures give "A\n:B\n".
                buffer.setLength(buffer.length - 1)
            }
            return buffer.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // falls through to the empty result
        } catch (e: NoSuchAlgorithmException) {
            // falls through to the empty result
        }

        return ""
    }
}
