/*
 * Collects readable text from OkHttp requests and responses for log output: the request body, the
 * query parameters and the response body. It also maps an HTTP method name to RequestMethod.
 * Subclasses implement intercept and call these helpers after the response arrives. Each helper
 * returns null when there is nothing to show, so callers can print the result directly.
 */
package com.cydelor.network.shine.retrofit.interceptor

import com.cydelor.network.shine.config.RequestMethod
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * Base okhttp interceptor.
 */
abstract class OkHttpBaseInterceptor : Interceptor {

    open fun getRequestBody(request: Request, method: String): String? {
        // With no body there is nothing to render, so the caller prints null.
        val body = request.body ?: return null
        val contentTypeStr = body.contentType()?.toString()
        //当上传的是表单或者文件时，body太大，不展示了。
        if (contentTypeStr != null && contentTypeStr.contains("multipart/form-data")) {
            // Multipart bodies are described only by their content type, so large uploads are
            // never copied into memory.
            return "Content-Type: ${body.contentType()} | to long then not to show"
        }

        try {
            // The body is written into a separate Buffer, so the request that was sent is left
            // unchanged.
            val buf = Buffer()
            body.writeTo(buf)

            var bodyString: String? = buf.readString(Charsets.UTF_8)
            // An empty body becomes null, so the log shows "| null" rather than a trailing blank.
            if (bodyString.isNullOrEmpty()) {
                bodyString = null
            }
            return "Content-Type: ${request.body?.contentType()} | $bodyString"
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    protected open fun getRequestMethod(method: String): RequestMethod? {
        // Comparison is case-insensitive with the ROOT locale; "get" maps to GET, while HEAD or
        // PATCH give null.
        return when (method.uppercase(Locale.ROOT)) {
            "GET" -> RequestMethod.GET
            "PUT" -> RequestMethod.PUT
            "POST" -> RequestMethod.POST
            "DELETE" -> RequestMethod.DELETE
            else -> null
        }
    }

    open fun getRequestParams(request: Request, method: String): String? {
        val requestUrl = request.url
        val queryParameterNames = requestUrl.queryParameterNames
        if (queryParameterNames.isEmpty()) {
            return null
        }
        val result = StringBuilder()
        for (name in queryParameterNames) {
            // queryParameter returns only the first value of a repeated name, so "a=1&a=2" logs a
            // single line "a=1".
            val queryParameter = requestUrl.queryParameter(name)
            result.append("$name=$queryParameter\n")
        }
        // Drops the final newline; the list is known to be non-empty here, so length is at least
        // 1.
        result.deleteCharAt(result.length - 1)
        return result.toString()
    }

    @Throws(EOFException::class)
    open fun getResponseInfo(response: Response): String? {
        val responseBody = response.body ?: return null
        val contentLength = responseBody.contentLength()
        val source = responseBody.source()
        try {
            // Asks the source to buffer the whole body; if that fails, whatever was already
            // buffered is still read below.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val buffer = source.buffer
        val charset = Charset.forName(Charsets.UTF_8.name())
        var bodyString: String? = null
        if (contentLength != 0L) {
            // Reads from a clone, so the original buffer still holds the bytes for whoever
            // consumes the response later. A length of -1 (unknown) is still read.
            val cloneBuffer = buffer.clone()
            bodyString = cloneBuffer.readString(charset)
        }
        return bodyString
    }
}
