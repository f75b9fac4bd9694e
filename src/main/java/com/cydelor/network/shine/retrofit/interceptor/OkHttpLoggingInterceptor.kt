/*
 * Logs each HTTP exchange as one block after the response is received. Logging runs when ShineKit
 * logging is enabled or a system proxy check succeeds. The block lists the URL, method, headers,
 * query params, request body, elapsed time and response body, using the base class helpers.
 */
package com.cydelor.network.shine.retrofit.interceptor

import com.cydelor.network.shine.ShineKit
import com.cydelor.network.shine.retrofit.manager.RetrofitManager
import com.cydelor.network.shine.utils.ShineLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logging okHttp interceptor.
 */
class OkHttpLoggingInterceptor : OkHttpBaseInterceptor() {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val startTime = System.currentTimeMillis()
        val request = chain.request()
        // The call goes through first, and logging only happens afterwards, so the request is
        // always sent whether or not it is logged.
        val response = chain.proceed(request)
        // Because of short-circuiting, isUsingProxy runs only while logging is off, and it may
        // switch logging on as a side effect.
        if (ShineKit.options.logEnable || isUsingProxy()) {
            val requestMethodStr = request.method
            var headers: String? = null
            if (request.headers.size != 0) {
                val headersStr = StringBuilder()
                // Headers are joined as name:value pairs separated by tabs; headers stays null
                // when there are none.
                for (pair in request.headers) {
                    headersStr.append(pair.first)
                    headersStr.append(":")
                    headersStr.append(pair.second)
                    headersStr.append("\t")
                }
                headers = headersStr.toString()
            }
            // This timestamp only pairs the start and end banners of one block.
            val requestTimeID = System.currentTimeMillis()
            // Download URLs skip response reading, so their stream is not buffered into memory.
            val isDownload = RetrofitManager.INSTANCE.isDownloadType(request.url.toString())
            val stringBuilder = StringBuilder()
                .append("==================================================RequestStart_ID:$requestTimeID==================================================")
                .append("\n接口地址(url)：${request.url}")
                .append("\n请求方式(method)：$requestMethodStr")
                .append("\n请求头(heads)：$headers")
                .append("\n请求参数(params)：${getRequestParams(request, requestMethodStr)}")
                .append("\n请求体(body)：${getRequestBody(request, requestMethodStr)}")
                .append("\n请求耗时(cost)：${System.currentTimeMillis() - startTime}ms")
                .append("\n请求响应(response)：${if (isDownload) "" else getResponseInfo(response)}")
                .append("\n==================================================RequestEnd_ID:$requestTimeID==================================================")
            ShineLog.i(msg = stringBuilder.toString())
        }
        return response
    }
}
