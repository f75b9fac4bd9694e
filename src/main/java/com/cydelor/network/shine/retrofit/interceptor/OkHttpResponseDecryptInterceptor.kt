/*
 * Replaces the body of a successful answer to a ciphered url with its decryption and keeps the
 * content type; error answers and urls without a cipher return untouched.
 */
package com.cydelor.network.shine.retrofit.interceptor

import com.cydelor.network.shine.retrofit.manager.RetrofitManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Decrypts the body of a successful answer to a url that has a cipher (RetrofitManager.saveCipher).
 */
class OkHttpResponseDecryptInterceptor : OkHttpBaseInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body
        val cipher = RetrofitManager.INSTANCE.getCipher(request.url.toString())
        if (cipher == null || body == null || !response.isSuccessful) return response
        // string() reads the whole body and closes it, so the rebuilt body must take its place.
        val plain = cipher.decrypt(body.string())
        return response.newBuilder().body(plain.toResponseBody(body.contentType())).build()
    }
}
