/*
 * Declares the Retrofit calls behind GET, POST, DELETE, PUT and download requests. Each takes a
 * full URL, with optional query, header, body or part maps, and each except the download returns
 * Call<String>. The responses therefore go through a String response converter.
 */
package com.cydelor.network.shine.retrofit.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Without this, Kotlin's Map<String, String> would reach Java as a map with wildcard values, and
 * Retrofit rejects wildcard parameter types.
 */
@JvmSuppressWildcards
internal interface IApiService {

    @GET("")
    fun syncGet(
        @Url path: String,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @GET("")
    fun syncGet(
        @Url path: String,
        @QueryMap parameterMap: Map<String, String>,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    /**
     * The RequestBody is passed through as built by the caller, with no String conversion.
     */
    @POST("")
    fun syncPost(
        @Url path: String,
        @Body body: RequestBody,
        @QueryMap parameterMap: Map<String, String>,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @POST("")
    fun syncPost(
        @Url path: String,
        @QueryMap parameterMap: Map<String, String>,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    /**
     * Each part in the list is added to the multipart body in order.
     */
    @Multipart
    @POST("")
    fun syncPost(
        @Url path: String,
        @Part requestBody: List<MultipartBody.Part>,
        @QueryMap parameterMap: Map<String, String>,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @DELETE("")
    fun syncDelete(
        @Url path: String,
        @QueryMap parameterMap: Map<String, String>,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @DELETE("")
    fun syncDelete(
        @Url path: String,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @PUT("")
    fun syncPut(
        @Url path: String,
        @Body body: RequestBody,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @PUT("")
    fun syncPut(
        @Url path: String,
        @HeaderMap headerMap: Map<String, String>
    ): Call<String>

    @Streaming
    @GET("")
    fun syncDownload(
        @Url path: String,
        @HeaderMap headerMap: Map<String, String>
    ): Call<ResponseBody>
}
