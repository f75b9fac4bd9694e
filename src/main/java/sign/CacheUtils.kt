package sign

import android.content.Context
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.security.MessageDigest

/**
 * The AI tasks' small helpers: a key-value cache of JSON beans (upload URLs, compressed copies),
 * MD5 digests for cache keys and request signs, and multipart parts for uploads.
 */
object CacheUtils {

    private const val STORE = "ai_task_cache"
    private val gson = Gson()

    /** Lower-case hex MD5 of [text]. */
    @JvmStatic
    fun md5(text: String): String = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /** MD5 of a string, e.g. of a source path, as a cache key. */
    @JvmStatic
    fun getStringMd5(text: String): String = md5(text)

    /** MD5 of a file's bytes, as a cache key for its upload. */
    @JvmStatic
    fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        return hex(digest.digest())
    }

    @JvmStatic
    fun <T> getCache(context: Context, key: String, type: Class<T>): T? {
        val json = prefs(context).getString(key, null) ?: return null
        return runCatching { gson.fromJson(json, type) }.getOrNull()
    }

    @JvmStatic
    fun putCache(context: Context, key: String, value: Any) {
        prefs(context).edit().putString(key, gson.toJson(value)).apply()
    }

    @JvmStatic
    fun removeCache(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    /** A multipart part of the file at [path] under form field [name], sent as [fileName]. */
    @JvmStatic
    fun createFilePart(path: String, name: String, fileName: String): MultipartBody.Part {
        val file = File(path)
        return MultipartBody.Part.createFormData(name, fileName, file.asRequestBody("image/*".toMediaType()))
    }

    private fun prefs(context: Context) = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
