/*
 * Downloads ad configuration JSON from two configurable hosts and passes each body, as a raw
 * string, to EventUtils on an executor supplied by the caller. init stores that executor and then
 * starts five independent config downloads. Each download's URL is built from the resource host,
 * the package name and a file type number, and each has its own Retrofit callback. fetchAutoConfig
 * queries the API host the same way. Every request goes through signRequest, which adds signature
 * and timestamp headers and turns thrown network errors into a code 999 response.
 */
package com.cydelor.iaa.sdk

import android.content.Context
import android.util.Log
import com.cydelor.common.utils.ActivityUtil
import com.cydelor.common.utils.Logger
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http2.ConnectionShutdownException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * IAA API Interface
 */
internal object IaaServer {

    private const val TAG = "iaa_Server"

    /**
     * Read only once, when the lazy service is first built, so setApiHost must be called before
     * the first fetch to have any effect.
     */
    private var apiHost = "http://adslot.beta.example"

    /**
     * Read by buildConfigUrl on every call, so a change applies to all later config fetches.
     */
    private var resourceHost = "https://sc-res.example"

    /**
     * Built on first access from init or fetchAutoConfig. The scalars converter hands response
     * bodies to the callbacks as plain strings.
     */
    private val service: IaaApiService by lazy {
        // okhttp client
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain -> signRequest(chain) }
            .build()

        // retrofit
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(apiHost)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        // return service
        retrofit.create(IaaApiService::class.java)
    }

    /**
     * Only init assigns this; any callback that reaches runOnExecutor before init has run will
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var executor: Executor

    /**
     * The executor is stored before any request is enqueued because every callback hands its body
     * to it. The five responses may arrive in any order.
     */
    fun init(context: Context, executor: Executor) {
        IaaServer.executor = executor
        fetchOneDayArpu(context)
        fetchOneDayIpu(context)
        fetchOneDayEcpm(context)

        fetchOneDayMtc(context)
        fetchOneDayEtc(context)
    }

    /**
     * A null or empty countryParam falls back to the device locale's country code, for example
     * "US" on an en_US device.
     */
    fun fetchAutoConfig(context: Context, countryParam: String?, executor: Executor) {
        // http request
        val country = if (countryParam.isNullOrEmpty()) {
            Locale.getDefault().country
        } else {
            countryParam
        }
        Logger.debug(
            TAG,
            "Auto configuration use Country Code: $country, parameter $countryParam"
        )
        service.getAutoConfig(
            "1",
            context.packageName,
            country
        ).enqueue(AutoConfigCallback())
    }

    fun setApiHost(host: String) {
        apiHost = host
    }

    fun setResourceHost(host: String) {
        resourceHost = host
    }

    private fun fetchOneDayArpu(context: Context) {
        val url = buildConfigUrl(context, 5)
        service.getConfig(url).enqueue(OneDayArpuCallback())
    }

    private fun fetchOneDayEcpm(context: Context) {
        val url = buildConfigUrl(context, 4)
        service.getConfig(url).enqueue(OneDayEcpmCallback())
    }

    private fun fetchOneDayEtc(context: Context) {
        val url = buildConfigUrl(context, 3)
        service.getConfig(url).enqueue(OneDayEtcCallback())
    }

    private fun fetchOneDayIpu(context: Context) {
        val url = buildConfigUrl(context, 2)
        service.getConfig(url).enqueue(OneDayIpuCallback())
    }

    private fun fetchOneDayMtc(context: Context) {
        val url = buildConfigUrl(context, 1)
        service.getConfig(url).enqueue(OneDayMtcCallback())
    }

    private fun buildConfigUrl(context: Context, fileType: Int) =
        "$resourceHost/${if (ActivityUtil.isDebug()) "testadconfig" else "adconfig"}" +
            "/iaa/${context.packageName}_1_${fileType}.json"

    /**
     * Used by every callback, so the update work runs on the executor instead of the callback
     * thread.
     */
    private fun runOnExecutor(runnable: Runnable) {
        executor.execute(runnable)
    }

    // Adds the signature and timestamp headers; network failures become a synthetic response
    private fun signRequest(chain: Interceptor.Chain): Response {
        var response: Response
        // One timestamp feeds both the signed string and the timeStamp header, so the two always
        // agree.
        val timeStamp = EventUtils.currentTimeStamp()
        if (ActivityUtil.isDebug()) {
            Logger.debug(TAG, "Url host: ${chain.request().url.host}")
        }
        // header() replaces any existing value under the same name rather than adding a second
        // one.
        val request = chain.request()
            .newBuilder()
            .header("sign", sign("SIGN_SALT$timeStamp"))
            .header("timeStamp", timeStamp.toString())
            .build()
        // Because every exception from proceed is caught, Retrofit sees a code 999 response
        // instead of a failure. It treats 999 as unsuccessful, so body() is null and the
        // callback's onResponse skips the update, while onFailure is not called for these errors.
        response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            errorResponse(request, e)
        }
        return response
    }

    /**
     * String.format with %02x turns each byte, negative ones included, into exactly two lowercase
     * hex digits, so a 16-byte MD5 digest becomes 32 characters.
     */
    private fun toHex(bytes: ByteArray) = buildString {
        for (byte in bytes) {
            append(String.format("%02x", byte))
        }
    }

    /**
     * If MD5 is unavailable, the unhashed message itself is sent as the signature.
     */
    private fun sign(message: String): String =
        try {
            val digest = MessageDigest.getInstance("MD5")
            toHex(digest.digest(message.toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            message
        }

    /**
     * The branches are tested in order. SocketTimeoutException, UnknownHostException and
     * ConnectionShutdownException are all IOException subclasses, so they must be checked before
     * the general IOException case or they would get its message.
     */
    private fun errorResponse(request: Request, e: Exception): Response {
        var message: String
        if (e is SocketTimeoutException) {
            message = "Timeout - Please check your internet connection"
        } else if (e is UnknownHostException) {
            message = "Unable to make a connection. Please check your internet"
        } else if (e is ConnectionShutdownException) {
            message = "Connection shutdown. Please check your internet"
        } else if (e is IOException) {
            message = "Server is unreachable, please try again later."
        } else if (e is IllegalStateException) {
            message = e.message.toString()
        } else {
            message = e.message.toString()
        }
        // The body is the exception's toString wrapped in braces, with no media type.
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(999)
            .message(message)
            .body(ResponseBody.create(null, "{$e}"))
            .build()
    }

    /**
     * Receives the auto configuration string and queues EventUtils.updateAutoConfig with it. A
     * null body, as with any non-2xx or code 999 response, is only logged.
     */
    private class AutoConfigCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "Auto IaaV2 configuration : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateAutoConfig(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.e(TAG, "Auto IaaV2 configuration onFailure : $t")
        }
    }

    /**
     * Passes the file type 5 body to updateOneDayArpu on the executor and ignores null bodies.
     */
    private class OneDayArpuCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "one day ARPU onResponse : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateOneDayArpu(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "one day ARPU onFailure : $t")
        }
    }

    /**
     * Passes the file type 2 body to updateOneDayIpu on the executor and ignores null bodies.
     */
    private class OneDayIpuCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "one day Ipu onResponse : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateOneDayIpu(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "one day Ipu onFailure : $t")
        }
    }

    /**
     * Passes the file type 4 body to updateOneDayEcpm on the executor and ignores null bodies.
     */
    private class OneDayEcpmCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "One Day Ecpm onResponse : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateOneDayEcpm(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "One Day Ecpm onFailure : $t")
        }
    }

    /**
     * Passes the file type 1 body to updateOneDayMtc on the executor and ignores null bodies.
     */
    private class OneDayMtcCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "OneDayMtc onResponse : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateOneDayMtc(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "OneDayMtc onFailure : $t")
        }
    }

    /**
     * Passes the file type 3 body to updateOneDayEtc on the executor and ignores null bodies.
     */
    private class OneDayEtcCallback : Callback<String> {
        override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
            Logger.debug(TAG, "OneDayEtc onResponse : $response")
            val data = response.body()
            if (data != null) {
                runOnExecutor { EventUtils.updateOneDayEtc(data) }
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            Log.d(TAG, "OneDayEtc onFailure : $t")
        }
    }
}
