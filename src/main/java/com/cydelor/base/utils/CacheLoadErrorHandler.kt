/*
 * Cache-load error callback: logs the message, then calls
 * AiToolsCacheExample.logRequestAiToolsData with the stored context.
 */
package com.cydelor.base.utils

import android.content.Context
import com.cydelor.common.utils.Logger

class CacheLoadErrorHandler : (String) -> Unit {
    /**
     * Must be assigned before invoke, or access throws.
     */
    lateinit var context: Context

    override fun invoke(errorMsg: String) {
        Logger.error("AiToolsCacheExample", "从缓存加载数据失败: $errorMsg")
        AiToolsCacheExample.logRequestAiToolsData(context)
    }
}
