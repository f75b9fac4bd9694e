package com.cydelor.base.util

import com.cydelor.base.net.NetHelper

/** URLs of the template images that the content server serves. */
object VibeBitmapServerUtil {
    /**
     * A full URL for an image path: a server path ("/images/a.png") gets the content server's base
     * URL, a protocol-relative one ("//host/a.png") gets https; null for null or empty.
     */
    @JvmStatic
    fun toServerUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return when {
            url.startsWith("//") -> "https:$url"
            url.startsWith("/") -> NetHelper.baseUrl()?.let { it + url } ?: url
            else -> url
        }
    }

    /**
     * The URL to load an image for a view of [size] px. The content server serves each image at one
     * size, so the URL is the image's full URL whatever the size or [original].
     */
    @JvmStatic
    fun getResizedUrl(original: Boolean, url: String, size: Int): String? = toServerUrl(url)
}
