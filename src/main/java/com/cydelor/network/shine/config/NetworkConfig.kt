/*
 * Default request settings: JSON and multipart content types, no retries, and 60000 ms connect,
 * read and write timeouts.
 */
package com.cydelor.network.shine.config

object NetworkConfig {
    const val DEFAULT_CONTENT_TYPE = "application/json; charset=utf-8"
    const val MULTIPART_FORMAT_DATA_CONTENT_TYPE = "multipart/form-data"
    const val DEFAULT_FAILED_RETRY_COUNT = 0
    /**
     * 链接超时、读取超时、写入超时，均为一分钟。
     */
    const val DEFAULT_CONNECT_TIMEOUT = 60 * 1000L
    const val DEFAULT_READ_TIMEOUT = 60 * 1000L
    const val DEFAULT_WRITE_TIMEOUT = 60 * 1000L
}
