package com.cydelor.base.other

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

/** Interceptors shared by the app's own HTTP clients. */
object HttpConfig {

    @JvmField
    val interceptors = Interceptors()

    class Interceptors {
        /** Logs each request's and response's line. */
        fun loggingInterceptor(): Interceptor =
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)
    }
}
