/*
 * Caches Retrofit instances and per-URL settings for the networking layer, reached through one
 * lazily created shared instance. Callers register a cipher class, headers or a download marking
 * per URL with the save methods, and other code reads them back by URL through getCipher,
 * getHeaders and isDownloadType. getRetrofit keys its cache on base URL, the three timeouts and
 * the current proxy, so changing the proxy yields a separate client instead of reusing one built
 * for another route.
 */
package com.cydelor.network.shine.retrofit.manager

import com.cydelor.network.shine.cipher.ICipher
import com.cydelor.network.shine.retrofit.converter.StringConverterFactory
import com.cydelor.network.shine.retrofit.interceptor.OkHttpLoggingInterceptor
import com.cydelor.network.shine.retrofit.interceptor.OkHttpRequestEncryptInterceptor
import com.cydelor.network.shine.retrofit.interceptor.OkHttpResponseDecryptInterceptor
import com.cydelor.network.shine.retrofit.interceptor.ensureSettingSystemProxy
import com.cydelor.network.shine.retrofit.interceptor.getProxy
import com.cydelor.network.shine.retrofit.interceptor.isUsingProxy
import com.cydelor.network.shine.utils.SSLContextUtil
import com.cydelor.network.shine.utils.ShineLog
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class RetrofitManager private constructor() {

    private val retrofitMap by lazy { ConcurrentHashMap<String, Retrofit>() }
    private val cipherClsMap by lazy { HashMap<String, KClass<out ICipher>>() }
    /**
     * Holds one cipher instance per cipher class, so every URL registered with the same class
     * shares that object.
     */
    private val cipherMap by lazy { ConcurrentHashMap<KClass<out ICipher>, ICipher>() }
    private val headersMap by lazy { HashMap<String, Map<String, Any>>() }
    private val downloadTypeList by lazy { mutableListOf<String>() }

    fun getCipher(url: String): ICipher? {
        val cipherCls = cipherClsMap[url] ?: return null
        // Instantiates the cipher through its no-argument constructor; if two threads race,
        // putIfAbsent keeps the first stored instance and both return it.
        val cipher = cipherMap[cipherCls] ?: (Class.forName(cipherCls.java.name).newInstance() as ICipher).let {
            cipherMap.putIfAbsent(cipherCls, it) ?: it
        }
        ShineLog.i("RetrofitManager#getCipher() \nurl = $url\ncipherCls = $cipherCls\ncipher = $cipher")
        return cipher
    }

    fun getHeaders(url: String): Map<String, Any>? {
        // Headers are handed out once: reading them also removes the entry, so a second call for
        // the same URL returns null until saveHeaders is called again.
        return if (headersMap.containsKey(url)) {
            headersMap[url]?.also {
                headersMap.remove(url)
            }
        } else null
    }

    /**
     * Returns a cached Retrofit for the base url, timeouts and current proxy, creating it if needed.
     */
    fun getRetrofit(baseUrl: String,
                    connectTimeOut: Long = 60000L,
                    readTimeOut: Long = 60000L,
                    writeTimeOut: Long = 60000L): Retrofit {
        ensureSettingSystemProxy()
        val key = "$baseUrl-$connectTimeOut-$readTimeOut-$writeTimeOut-${getProxy()?.toString()}"
        return retrofitMap[key] ?: let {
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(StringConverterFactory.create())
                .client(getOkHttpClient(connectTimeOut, readTimeOut, writeTimeOut))
                .build()
            // If another thread stored a Retrofit for this key first, that one is returned and the
            // freshly built one is dropped.
            retrofitMap.putIfAbsent(key, retrofit) ?: retrofit
        }
    }

    fun isDownloadType(url: String): Boolean {
        return downloadTypeList.contains(url)
    }

    fun removeCipherCls(url: String) {
        if (!cipherClsMap.containsKey(url)) return
        cipherClsMap.remove(url)
    }

    fun saveCipher(url: String, cipherCls: KClass<out ICipher>) {
        // The first registration for a URL wins; a later call with a different class is ignored
        // until removeCipherCls clears it.
        if (cipherClsMap.containsKey(url)) return
        cipherClsMap[url] = cipherCls
    }

    fun saveDownloadType(url: String) {
        if (downloadTypeList.contains(url)) return
        downloadTypeList.add(url)
    }

    fun saveHeaders(url: String, headers: Map<String, Any>) {
        if (headersMap.containsKey(url)) return
        headersMap[url] = headers
    }

    companion object {
        val INSTANCE: RetrofitManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager()
        }
    }

    /**
     * Builds an OkHttpClient with the given timeouts in milliseconds.
     */
    private fun getOkHttpClient(
        connectTimeOut: Long,
        readTimeOut: Long,
        writeTimeOut: Long
    ): OkHttpClient {
        // The three interceptors are added in this order as application interceptors, and OkHttp
        // runs them in that order for each call.
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeOut, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
            .addInterceptor(OkHttpLoggingInterceptor())
            .addInterceptor(OkHttpRequestEncryptInterceptor())
            .addInterceptor(OkHttpResponseDecryptInterceptor())
        // Only when a proxy is in use does the client get the proxy plus the socket factory and
        // trust manager from SSLContextUtil.
        if (isUsingProxy()) {
            builder.proxy(getProxy())
                .sslSocketFactory(
                    SSLContextUtil.getSSLSocketFactory(),
                    SSLContextUtil.getTrustManager()
                )
        }
        return builder.build()
    }
}
