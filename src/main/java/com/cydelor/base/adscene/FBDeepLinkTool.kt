package com.cydelor.base.adscene

import com.cydelor.common.utils.Logger
import deeplink.DeepLinkManager

/**
 * Fetches the deferred deep link an install came with. The Facebook SDK that delivers it is not
 * in this build, so there is never one: the fetch answers "no deep link" (null), which lets the
 * home page, waiting for the first deep-link value, go on loading.
 */
object FBDeepLinkTool {

    fun fetchDeepLink() {
        Logger.debug("FBDeepLinkTool", "no deferred deep link source")
        DeepLinkManager.deepLinkData.postValue(null)
    }
}
