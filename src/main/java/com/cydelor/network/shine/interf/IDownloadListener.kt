package com.cydelor.network.shine.interf

/** Listens to a download's progress (RequestOptions.downloadListener). */
interface IDownloadListener
