package com.cydelor.ai.base

/** Beans shared by the AI tasks: cache entries and the upload answer. */
class BaseModel {

    /** An uploaded file's URL under its cache key, written at [t] (ms). */
    data class CacheData(val url: String, val key: String, val t: Long)

    /** A compressed copy's [path] under its source's key, written at [t] (ms). */
    data class CacheCompressData(val path: String, val key: String, val t: Long)

    /** Upload answer: code [c] (200 = ok), message [m], the uploaded files' URLs in order [d]. */
    data class UploadImageResponse(val c: Int, val m: String?, val d: List<String>)

    /** Answer of a one-file upload: its URL in [d]. */
    data class UploadVideoResponse(val c: Int, val m: String?, val d: String)
}
