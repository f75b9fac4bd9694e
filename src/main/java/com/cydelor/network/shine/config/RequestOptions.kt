/*
 * Describes one HTTP request: its method, URL parts, headers, query, body forms, content type,
 * parser and cipher classes, timeouts, download target and expected result type. Callers chain
 * Builder setters, each of which stores a value and returns the same builder. They then call the
 * reified build<T>(), which records T's generic Type through a Gson TypeToken and checks that
 * downloads use GET. build then hands the builder to the constructor, which reads every builder
 * field once. Only rawStringResponse and retryCount can be reassigned afterwards.
 */
package com.cydelor.network.shine.config

import com.google.gson.reflect.TypeToken
import com.cydelor.network.shine.cipher.ICipher
import com.cydelor.network.shine.interf.IDownloadListener
import com.cydelor.network.shine.parser.DefaultParser
import com.cydelor.network.shine.parser.IParser
import java.lang.reflect.Type
import kotlin.reflect.KClass
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RequestOptions @PublishedApi internal constructor(builder: Builder) {
    val path: String? = builder.path

    /** 请求方式（get post) 默认是get */
    val requestMethod: RequestMethod = builder.requestMethod

    /** 网络请求的baseUrl */
    val baseUrl: String? = builder.baseUrl

    /** http header头 */
    val headers: Map<String, Any>? = builder.headers

    /** query param */
    val queryParams: Map<String, String>? = builder.queryParams

    /** post请求body体 */
    val body: Map<String, Any>? = builder.body

    /** post请求 form-data body体 */
    val partBody: List<MultipartBody.Part>? = builder.partBody

    /** post请求 RequestBody 体 */
    val requestBody: RequestBody? = builder.requestBody

    /** http请求可能携带的contentType */
    val contentType: String = builder.contentType

    /** 请求返回结果 使用什么解析器来解析 */
    val parserCls: KClass<out IParser> = builder.parserCls

    /** 加密器 */
    val cipherCls: KClass<out ICipher>? = builder.cipherCls

    /** 链接超时 */
    val connectionTimeout: Long = builder.connectionTimeout

    /** 读取超时 */
    val readTimeout: Long = builder.readTimeout

    /** 写入超时 */
    val writeTimeout: Long = builder.writeTimeout

    /** 下载文件的保存路径 */
    val downloadSavedPath: String? = builder.downloadSavedPath

    /** 下载进度监听器 */
    val downloadListener: IDownloadListener? = builder.downloadListener

    /** 是否返回原生字符串 */
    var rawStringResponse: Boolean = builder.rawStringResponse

    /** 服务器返回结果最终解析为什么类型 */
    val type: Type = builder.type!!

    /** 失败重试次数 */
    var retryCount: Int = builder.retryCount

    /**
     * Leaves out part bodies, RequestBody, parser, cipher, timeouts, download settings and type,
     * so two different requests can print the same.
     */
    override fun toString(): String {
        return "RequestOptions(requestMethod=$requestMethod, baseUrl='$baseUrl', path=$path, headers=$headers, queryParams=$queryParams, body=$body, contentType='$contentType')"
    }


    /**
     * Starts from GET, the JSON content type, DefaultParser, no cipher, NetworkConfig timeouts and
     * zero retries. Each setter overwrites its field, so the last call wins.
     */
    class Builder {

        /** 请求方式（get post) 默认是get */
        @PublishedApi internal var requestMethod: RequestMethod = RequestMethod.GET

        /** 网络请求的baseUrl */
        internal var baseUrl: String? = null

        /** 请求路径 */
        internal var path: String? = null

        /** http header头 */
        internal var headers: Map<String, Any>? = null

        /** query param */
        internal var queryParams: Map<String, String>? = null

        /** post body */
        internal var body: Map<String, Any>? = null

        /** partBody */
        internal var partBody: List<MultipartBody.Part>? = null

        /** requestBody */
        internal var requestBody: RequestBody? = null

        /** http请求时的contentType */
        internal var contentType = NetworkConfig.DEFAULT_CONTENT_TYPE

        /** 请求返回结果 使用什么解析器来解析 */
        internal var parserCls: KClass<out IParser> = DefaultParser::class

        /** 加密器 */
        internal var cipherCls: KClass<out ICipher>? = null

        /** 链接超时 */
        internal var connectionTimeout: Long = NetworkConfig.DEFAULT_CONNECT_TIMEOUT

        /** 读取超时 */
        internal var readTimeout: Long = NetworkConfig.DEFAULT_READ_TIMEOUT

        /** 写入超时 */
        internal var writeTimeout: Long = NetworkConfig.DEFAULT_WRITE_TIMEOUT

        /** 下载文件的保存路径 */
        @PublishedApi internal var downloadSavedPath: String? = null

        /** 下载进度监听器 */
        internal var downloadListener: IDownloadListener? = null

        /** 服务器返回结果最终解析为什么类型 */
        @PublishedApi internal var type: Type? = null

        /** 是否返回原生字符串 **/
        internal var rawStringResponse: Boolean = false

        /** 请求失败重试次数，默认不重试 */
        internal var retryCount: Int = NetworkConfig.DEFAULT_FAILED_RETRY_COUNT

        /**
         * 通过泛型参数确定返回结果的解析类型；下载仅支持GET请求
         */
        @Suppress("UNCHECKED_CAST")
        inline fun <reified T : Any> build(): RequestOptions {
            val build = this as Builder
            // Because T is reified, the anonymous TypeToken subclass captures the full generic
            // type. For example, build<List<String>>() records List<String> rather than a raw
            // List.
            build.type = object : TypeToken<T>() {}.type
            // A downloadSavedPath combined with POST throws here. With the default GET it passes.
            if (build.downloadSavedPath != null && build.requestMethod != RequestMethod.GET) {
                throw IllegalArgumentException("下载文件仅支持GET请求方式")
            }
            // Gives a clear message before the constructor's non-null assertion on type could
            // fail.
            if (build.type == null) {
                throw IllegalArgumentException("type is null")
            }
            return RequestOptions(this)
        }

        fun headers(headers: Map<String, Any>): Builder {
            this.headers = headers
            return this
        }

        /**
         * The three requestBody overloads are picked by argument type and fill separate fields.
         * Setting one does not clear another, so a map body, parts and a RequestBody can all be
         * present at once.
         */
        fun requestBody(body: Map<String, Any>): Builder {
            this.body = body
            return this
        }

        fun requestBody(partBody: List<MultipartBody.Part>): Builder {
            this.partBody = partBody
            return this
        }

        fun requestBody(requestBody: RequestBody): Builder {
            this.requestBody = requestBody
            return this
        }

        fun queryParams(params: Map<String, String>): Builder {
            this.queryParams = params
            return this
        }

        fun requestMethod(requestMethod: RequestMethod): Builder {
            this.requestMethod = requestMethod
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * Accepts null, so a cipher chosen earlier can be removed again.
         */
        fun cipherCls(cipherCls: KClass<out ICipher>?): Builder {
            this.cipherCls = cipherCls
            return this
        }

        fun baseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        fun parserCls(parserCls: KClass<out IParser>): Builder {
            this.parserCls = parserCls
            return this
        }

        fun contentType(contentType: String): Builder {
            this.contentType = contentType
            return this
        }

        /**
         * The timeouts are in milliseconds, matching the 60 * 1000L defaults in NetworkConfig.
         * Values are stored without any check.
         */
        fun connectionTimeout(connectionTimeout: Long): Builder {
            this.connectionTimeout = connectionTimeout
            return this
        }

        fun readTimeout(readTimeout: Long): Builder {
            this.readTimeout = readTimeout
            return this
        }

        fun writeTimeout(writeTimeout: Long): Builder {
            this.writeTimeout = writeTimeout
            return this
        }

        /**
         * Once this is set, build accepts only RequestMethod.GET.
         */
        fun downloadSavedPath(downloadSavedPath: String): Builder {
            this.downloadSavedPath = downloadSavedPath
            return this
        }

        /**
         * Accepts null, which removes a listener set earlier.
         */
        fun downloadListener(downloadListener: IDownloadListener?): Builder {
            this.downloadListener = downloadListener
            return this
        }

        /**
         * Stores into rawStringResponse, which stays reassignable on the built RequestOptions.
         */
        fun returnRawStringResponse(rawStringResponse: Boolean): Builder {
            this.rawStringResponse = rawStringResponse
            return this
        }

        /**
         * No range check is done, so a negative count is stored as given. The default is
         * NetworkConfig.DEFAULT_FAILED_RETRY_COUNT, which is 0.
         */
        fun retryCount(retryCount: Int): Builder {
            this.retryCount = retryCount
            return this
        }

    }
}
