/*
 * Replaces a request's body with the cipher's encryption of it and keeps the body's content type;
 * requests without a body or cipher pass unchanged.
 */
package com.cydelor.network.shine.retrofit.interceptor

import com.cydelor.network.shine.retrofit.manager.RetrofitManager
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Encrypts the body of a request whose url has a cipher (RetrofitManager.saveCipher).
 */
class OkHttpRequestEncryptInterceptor : OkHttpBaseInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        val cipher = RetrofitManager.INSTANCE.getCipher(request.url.toString())
        if (cipher == null || body == null) return chain.proceed(request)
        // The whole body is copied into memory and read as UTF-8 text.
        val plain = Buffer().also { body.writeTo(it) }.readUtf8()
        val encrypted = cipher.encrypt(plain).toRequestBody(body.contentType())
        // method() with the request's own verb swaps only the body.
        return chain.proceed(request.newBuilder().method(request.method, encrypted).build())
    }
}
