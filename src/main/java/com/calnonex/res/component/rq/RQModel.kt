/*
 * Carries one queued download request; a null or empty downloadUrl makes the queue ask the server
 * for an address first.
 */
package com.calnonex.res.component.rq

import android.content.Context
import com.calnonex.component.base.component.res.IDownloadCallback

data class RQModel(
    val context: Context,
    val resName: String,
    val resTypeId: Int,
    val packageLevel: Int,
    val downloadUrl: String?,
    val downloadListener: IDownloadCallback?
)
