package com.cydelor.base.util

/** URLs of template images as the lists load them. */
object ImageUrlUtils {
    /**
     * The URL of a template's animated thumbnail for a screen of [density]. The content server
     * serves each thumbnail at one size, so the URL stays as it is; a protocol-relative one
     * ("//host/...") gets https.
     */
    fun buildThumbUrl(url: String, density: Float): String =
        if (url.startsWith("//")) "https:$url" else url
}
