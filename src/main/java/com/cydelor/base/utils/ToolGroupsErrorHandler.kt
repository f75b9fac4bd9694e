/*
 * Error callback for tool group fetches: logs the message, then calls
 * AiToolsCacheExample.logRequestAiToolsData with the stored context.
 */
package com.cydelor.base.utils

import android.content.Context
import com.cydelor.common.utils.Logger

class ToolGroupsErrorHandler : (String) -> Unit {
    /**
     * Must be assigned before invoke, or access throws.
     */
    lateinit var context: Context

    override fun invoke(errorMsg: String) {
        Logger.error("AiToolsCacheExample", "获取工具分组失败: $errorMsg")
        AiToolsCacheExample.logRequestAiToolsData(context)
    }
}
