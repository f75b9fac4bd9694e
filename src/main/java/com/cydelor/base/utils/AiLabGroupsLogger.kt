/*
 * Success callback for AI lab groups: logs the count and each group's groupName and showName, then
 * passes only groups named "AI_Expand" to AiToolsCacheExample.logAiExpandGroup.
 */
package com.cydelor.base.utils

import com.cydelor.base.bean.AiLabGroup
import com.cydelor.common.utils.Logger

object AiLabGroupsLogger : (List<AiLabGroup>) -> Unit {
    override fun invoke(groups: List<AiLabGroup>) {
        // An empty list logs a count of 0 and nothing else; names other than "AI_Expand" (exact,
        // case-sensitive) get only the log line.
        Logger.debug("AiToolsCacheExample", "成功获取AI实验室分组，数量: ${groups.size}")
        // 处理AI实验室分组数据
        groups.forEach { group ->
            // 记录分组信息
            Logger.debug("AiToolsCacheExample", "AI实验室分组: ${group.groupName} - ${group.showName}")

            // 针对特定分组进行特殊处理
            when (group.groupName) {
                "AI_Expand" -> {
                    // 处理AI扩展分组
                    AiToolsCacheExample.logAiExpandGroup(group)
                }
            }
        }
    }
}
