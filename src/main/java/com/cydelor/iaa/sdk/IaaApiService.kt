package com.cydelor.iaa.sdk

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The IAA config server: the auto-event config (API host) and the config files (resource host). */
internal interface IaaApiService {

    @GET("iaa/autoConfig")
    fun getAutoConfig(
        @Query("version") version: String,
        @Query("packageName") packageName: String,
        @Query("country") country: String
    ): Call<String>

    @GET
    fun getConfig(@Url url: String): Call<String>
}
