package com.cydelor.base.utils

import android.content.Context

import com.cydelor.base.bean.AiLabGroup
import com.cydelor.base.bean.ToolGroup
import com.cydelor.common.utils.Logger

/**
 * AI工具相关处理的日志输出
 */
object AiToolsCacheExample {

    /**
     * 记录请求AI工具数据
     *
     * @param context 应用上下文
     */
    fun logRequestAiToolsData(context: Context) {
        // Every function in this object only writes a debug log under the same tag. None of them
        // fetches or caches data.
        Logger.debug("AiToolsCacheExample", "从服务器请求AI工具数据")
    }

    /**
     * 记录AI增强工具
     *
     * @param group 工具分组
     */
    fun logAiEnhanceTool(group: ToolGroup) {
        Logger.debug("AiToolsCacheExample", "处理AI增强工具: ${group.groupName}")
    }

    /**
     * 记录AI扩图分组
     *
     * @param group AI工具分组
     */
    fun logAiExpandGroup(group: AiLabGroup) {
        Logger.debug("AiToolsCacheExample", "处理AI扩图分组: ${group.groupName}")
    }

    /**
     * 记录AI扩图工具
     *
     * @param group 工具分组
     */
    fun logAiExpandTool(group: ToolGroup) {
        Logger.debug("AiToolsCacheExample", "处理AI扩图工具: ${group.groupName}")
    }

    /**
     * 记录自定义AI视频工具
     *
     * @param group 工具分组
     */
    fun logCustomAiVideoTool(group: ToolGroup) {
        Logger.debug("AiToolsCacheExample", "处理自定义AI视频工具: ${group.groupName}")
    }
}
