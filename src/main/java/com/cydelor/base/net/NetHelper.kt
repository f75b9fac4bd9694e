package com.cydelor.base.net

import com.cydelor.base.AppPreferences
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Host of the app content server. The JVM system property [HOST_PROPERTY] wins when set (start
 * command, tests); otherwise the host pushed by remote config (updateRemoteHost, stored in
 * AppPreferences) is used. The tree carries no built-in default, so with neither it is empty.
 */
object NetHelper {
    const val HOST_PROPERTY = "content.server.host"

    @Volatile
    private var remoteHost: String? = null

    fun getHost(): String {
        val override = System.getProperty(HOST_PROPERTY)
        if (!override.isNullOrEmpty()) return override
        return remoteHost ?: AppPreferences.getAppRemoteHost().also { remoteHost = it }
    }

    fun updateRemoteHost(host: String) {
        remoteHost = host
    }

    /** The host name alone, e.g. for the "domain" event parameter. */
    fun getDomain(): String {
        val host = getHost()
        return baseUrl(host)?.toHttpUrlOrNull()?.host ?: host
    }

    /** Base URL with a scheme (https when the setting has none), or null when no host is set. */
    fun baseUrl(host: String = getHost()): String? {
        if (host.isEmpty()) return null
        val url = if (host.startsWith("http://") || host.startsWith("https://")) host else "https://$host"
        return url.trimEnd('/')
    }
}
