/*
 * Success callback for tool groups: logs the count and each group's groupName and showName, then
 * routes three names to AiToolsCacheExample: "AI_Expand" to logAiExpandTool, "AI_Enhance" to
 * logAiEnhanceTool, and "Custom_Ai_Video" to logCustomAiVideoTool.
 */
package com.cydelor.base.utils

import com.cydelor.base.bean.ToolGroup
import com.cydelor.common.utils.Logger

object ToolGroupsLogger : (List<ToolGroup>) -> Unit {
    override fun invoke(groups: List<ToolGroup>) {
        // The when has no else branch, so any other groupName is only logged; matching is exact
        // and case-sensitive, and an empty list logs just a count of 0.
        Logger.debug("AiToolsCacheExample", "成功获取工具分组，数量: ${groups.size}")
        // 处理工具分组数据
        groups.forEach { group ->
            // 记录每个分组的信息
            Logger.debug("AiToolsCacheExample", "工具分组: ${group.groupName} - ${group.showName}")

            // 针对特定分组进行特殊处理
            when (group.groupName) {
                "AI_Expand" -> {
                    // 处理AI扩展工具
                    AiToolsCacheExample.logAiExpandTool(group)
                }

                "AI_Enhance" -> {
                    // 处理AI增强工具
                    AiToolsCacheExample.logAiEnhanceTool(group)
                }

                "Custom_Ai_Video" -> {
                    // 处理自定义AI视频工具
                    AiToolsCacheExample.logCustomAiVideoTool(group)
                }
            }
        }
    }
}
