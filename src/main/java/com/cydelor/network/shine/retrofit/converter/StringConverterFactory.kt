/*
 * A Retrofit converter factory that handles only the String type. On the request side, a String
 * naming an existing file is sent as that file's bytes, and any other String is sent as a JSON
 * body. On the response side, the whole body stream is read in 4096-byte chunks and decoded as
 * UTF-8. All streams are closed in finally blocks through closeQuietly.
 */
package com.cydelor.network.shine.retrofit.converter

import com.cydelor.network.shine.utils.ShineLog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.lang.reflect.Type

internal class StringConverterFactory : Converter.Factory() {

    companion object {
        private const val UTF_8 = "UTF-8"
        /**
         * Content type used for every non-file String request body.
         */
        private val MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()
        private const val BUFFER_SIZE = 4096

        fun create() = StringConverterFactory()
    }

    /**
     * Close failures are printed and swallowed so that they cannot hide the result or the original
     * exception.
     */
    private fun closeQuietly(closeable: Closeable?) {
        closeable ?: return
        try {
            closeable.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        ShineLog.i("StringConverterFactory", "requestBodyConverter type: $type")
        // The type is compared with String's class for equality. For any other type this returns
        // null, so Retrofit moves on to the next converter factory.
        return when (String::class.java) {
            type -> Converter<String, RequestBody> { value ->
                // An existing file path is sent as the file's content, anything else as a JSON string
                if (File(value).isFile) {
                    // The file is streamed as the body, and its media type comes from parsing the
                    // path string itself.
                    return@Converter File(value).asRequestBody(value.toMediaTypeOrNull())
                } else {
                    return@Converter value.toRequestBody(MEDIA_TYPE)
                }
            }
            else -> null
        }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        return when (String::class.java) {
            // Every String response body is read completely into memory before the call returns.
            type -> Converter<ResponseBody, String?> { value -> getStringFrom(value) }
            else -> null
        }
    }

    private fun getStringFrom(value: ResponseBody): String? {
        return getStringFrom(value.byteStream())
    }

    /**
     * The stream is closed even if reading throws. A null stream gives a null result.
     */
    private fun getStringFrom(inputStream: InputStream?): String? {
        try {
            return inputStream?.let { writeStreamToString(it) }
        } finally {
            closeQuietly(inputStream)
        }
    }

    private fun writeStreamToString(inputStream: InputStream): String {
        val stream: ByteArrayOutputStream = ByteArrayOutputStream()
        try {
            return readStreamAndConvert(inputStream, stream)
        } finally {
            closeQuietly(stream)
        }
    }

    /**
     * read returns -1 at end of stream. For example, a 10000-byte body is copied as 4096, 4096 and
     * then 1808 bytes.
     */
    private fun readStreamAndConvert(inputStream: InputStream, outputStream: ByteArrayOutputStream): String {
        var read = 0
        val buffer = ByteArray(BUFFER_SIZE)
        while (inputStream.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
        }
        // The text is decoded as UTF-8 whatever charset the response declares.
        return outputStream.toString(UTF_8)
    }
}
