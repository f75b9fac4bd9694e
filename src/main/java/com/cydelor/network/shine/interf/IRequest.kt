/*
 * Defines the request contract: implementers supply blocking syncRequest and syncDownload methods.
 * The suspend request and download wrappers call them and, when a handler is given, pass the
 * failure to it instead of throwing.
 */
package com.cydelor.network.shine.interf

import com.cydelor.network.shine.config.RequestOptions
import com.cydelor.network.shine.exception.RequestException
import java.lang.reflect.Type

internal interface IRequest {

    // 同步请求
    @Throws(RequestException::class)
    suspend fun <T : Any> request(options: RequestOptions, type: Type, exception: ((RequestException) -> Unit)? = null): T? {
        // Without a handler, any RequestException from syncRequest propagates to the caller.
        if (exception == null) {
            return syncRequest(options, type)
        }
        try {
            return syncRequest(options, type)
        } catch (e: Throwable) {
            e.printStackTrace()
            // The failure is cast to RequestException before it reaches the handler.
            exception.invoke(e as RequestException)
        }
        // A handled failure yields null, so callers cannot tell it apart from a successful null
        // result.
        return null
    }

    /**
     * A plain blocking function, so the suspend wrappers run it on whichever dispatcher called
     * them.
     */
    @Throws(RequestException::class)
    fun <T : Any> syncRequest(options: RequestOptions, type: Type): T?

    // 同步下载
    @Throws(RequestException::class)
    suspend fun download(options: RequestOptions, exception: ((RequestException) -> Unit)? = null) {
        if (exception == null) {
            syncDownload(options)
            return
        }
        try {
            syncDownload(options)
        } catch (e: Throwable) {
            e.printStackTrace()
            exception.invoke(e as RequestException)
        }
    }

    @Throws(RequestException::class)
    fun syncDownload(options: RequestOptions)
}
