/*
 * Declares the Retrofit GET endpoints that fetch ad configuration, each returning an unexecuted
 * Call<AdResponse> that the caller must execute or enqueue. Two families exist: path-templated
 * endpoints that name a JSON file built from package, platform and a country, distribution type or
 * scene key, and query-string endpoints that pass the same kinds of values as parameters. Every
 * `/adconfig` template has a `/testadconfig` twin with identical parameters, so switching between
 * them changes only the URL prefix.
 */
package com.cydelor.plutussdk.config

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AdConfigApi {

    /**
     * Retrofit substitutes and URL-encodes each path value. For example, pkg "a.b", platform 1 and
     * country "US" give "/adconfig/a.b_1/US.json".
     */
    @GET("/adconfig/{cp}_{platform}/{country}.json")
    fun getAdConfigByCountry(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("country") country: String
    ): Call<AdResponse>

    /**
     * This resolves into the same directory and file pattern as getAdConfigByCountry, so only the
     * value passed as the last segment tells the two requests apart.
     */
    @GET("/adconfig/{cp}_{platform}/{distributionType}.json")
    fun getAdConfigByType(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("distributionType") distributionType: String
    ): Call<AdResponse>

    /**
     * The three values are joined with hyphens into one file name, and ruleType is rendered as a
     * decimal. For example, country "US", channel "gp" and ruleType 2 give "US-gp-2.json".
     */
    @GET("/adconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getSceneConfig(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * Same URL shape as getAdConfigByCountry under the test prefix.
     */
    @GET("/testadconfig/{cp}_{platform}/{country}.json")
    fun getTestAdConfigByCountry(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("country") country: String
    ): Call<AdResponse>

    @GET("/testadconfig/{cp}_{platform}/{distributionType}.json")
    fun getTestAdConfigByType(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("distributionType") distributionType: String
    ): Call<AdResponse>

    @GET("/testadconfig/sceneconfig/{cp}_{platform}/{country}-{channel}-{ruleType}.json")
    fun getTestSceneConfig(
        @Path("cp") pkg: String,
        @Path("platform") platform: Int,
        @Path("country") country: String,
        @Path("channel") channel: String,
        @Path("ruleType") ruleType: Int,
    ): Call<AdResponse>

    /**
     * Takes no parameters, so the response depends only on the request itself.
     */
    @GET("/common/country/getCountryCode")
    fun getCountryCode(): Call<AdResponse>

    /**
     * Each argument becomes a query parameter in declaration order, for example
     * "?packageName=a.b&platform=1&country=US&version=3&distributionType=x&ruleType=2".
     */
    @GET("/adSlot/listAdModelConfigV2")
    fun getAdModelConfigV2(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
        @Query("distributionType") distributionType: String,
        @Query("ruleType") ruleType: Int
    ): Call<AdResponse>

    /**
     * Same as getAdModelConfigV2 except that distributionType is not sent.
     */
    @GET("/adSlot/listAdModelConfigNewV2")
    fun getAdModelConfigNewV2(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("country") country: String,
        @Query("version") version: Int,
        @Query("ruleType") ruleType: Int
    ): Call<AdResponse>

    /**
     * Unlike the model-config queries, this sends no country and adds channel, apiVersion and
     * memory.
     */
    @GET("/adSlot/listAdSceneConfig")
    fun getAdSceneConfig(
        @Query("packageName") packageName: String,
        @Query("platform") platform: Int,
        @Query("channel") channel: String,
        @Query("apiVersion") apiVersion: Int,
        @Query("ruleType") ruleType: Int,
        @Query("version") version: Int,
        @Query("memory") memory: Int
    ): Call<AdResponse>
}
