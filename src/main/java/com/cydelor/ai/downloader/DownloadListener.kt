package com.cydelor.ai.downloader

/** Steps of one [Downloader.download]: start, progress 0..100, then finish or failure. */
interface DownloadListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFinish(path: String?)
    fun onDownloadFailure(code: Int, msg: String?)
}
